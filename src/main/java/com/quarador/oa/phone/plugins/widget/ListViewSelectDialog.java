/*
 * Shows a single-choice list of the "reasonname" values of an EntityBean array inside a dialog,
 * and reports the tapped row to a listener before closing. getData adds one string per bean in
 * array order, so the reported position is also the index of the chosen bean in the array passed
 * to the constructor. With no listener set, a tap only closes the dialog.
 */
package com.quarador.oa.phone.plugins.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.chat.main.R;
import com.quarador.LEAP.Base.Objects.EntityBean;

import java.util.ArrayList;
import java.util.List;

public class ListViewSelectDialog extends Dialog {
    private onDialogListener listener;
    private EntityBean[] dataLists;

    public ListViewSelectDialog(Context context,EntityBean[] dataLists) {
        super(context, R.style.AlertDialogStyle);
        this.dataLists=dataLists;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(com.czt.phone.quarador.R.layout.dialog_listview_select);
        initViews();
    }

    private void initViews() {
        final ListView listView=findViewById(com.czt.phone.quarador.R.id.dialog_lv);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter gets the strings only once, so replacing dataLists afterwards does not
        // change the rows shown.
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(getContext(), com.czt.phone.quarador.R.layout.simple_listview_choice_item, getData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(listener!= null)
                {
                    listener.onSelect(position);
                }
                // Dismissal happens on every tap, whether or not a listener is set.
                dismiss();
            }
        });
    }

    private List<String> getData()
    {
        List<String> items=new ArrayList<>();
        // A null array gives an empty list and so an empty dialog.
        if(dataLists!= null)
        {
            int count=dataLists.length;
            for (int i=0;i<count;i++)
            {
               String value= dataLists[i].getString("reasonname");
               items.add(value);
            }
        }
        return items;
    }

    /**
     * The listener is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setOnDialogListener(onDialogListener listener) {
        this.listener = listener;
    }

    public interface onDialogListener {
        void onSelect(int position);
    }


}
