/*
 * Hosts a DateLayout picker inside a dialog and forwards the picker's confirm and cancel events.
 * Each constructor records the picker type, builds the layout through initView, and may store
 * initial year, month, day, hour and minute values. show() refreshes the layout and then pushes
 * the stored values: five of them for the date-and-time type, three for any other type. On confirm
 * the picked string goes to OnDateSetListener and the dialog closes. On cancel it only closes. The
 * style setters pass straight through to the layout.
 */
package com.quarador.oa.phone.plugins.widget.date;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.chat.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <strong>日期选择对话框</strong>
 *
 */
public class DateDiolog extends Dialog implements DateLayout.OnSelectListeners {
    private OnDateSetListener mListener;
    private DateLayout dateDiolog;
    private Context context;
    private int _year;
    private int _month;
    private int _day;
    private int _hour;
    private int _minute;
    /**
     * Type that also shows hour and minute, and the only value that makes show() pass five values.
     */
    public static final int DATE_TYPE_STATE_TIME= 0;
    public static final int DATE_TYPE_STATE_TIME_NOT= 1;
    private int mDateType;

    public DateDiolog(Context context, int theme, OnDateSetListener listener,
                      int year, int month, int day,int hour,int minute) {
        super(context, theme);
        this.context = context;
        // This constructor sets the type to date and time, so show() passes year, month and day
        // together with _hour and _minute.
        this.mDateType=DATE_TYPE_STATE_TIME;
        initView();
        if (dateDiolog != null) {
            _year = year;
            _month = month;
            _day = day;
            _hour = hour;
            _minute = minute;
            dateDiolog.setOnSelectListeners(this);
            mListener = listener;
        }
    }

    public DateDiolog(Context context, int theme, OnDateSetListener listener,
                      int year, int month, int day) {
        super(context, theme);
        this.context = context;
        // Date-only type, so _hour and _minute stay 0 and show() never uses them.
        this.mDateType=DATE_TYPE_STATE_TIME_NOT;
        initView();
        if (dateDiolog != null) {
            _year = year;
            _month = month;
            _day = day;
            dateDiolog.setOnSelectListeners(this);
            mListener = listener;
        }
    }

    public DateDiolog(Context context, int theme, OnDateSetListener listener,int dateTpye) {
        super(context, theme);
        this.context = context;
        // No initial values are stored here, so show() pushes zeros for the date fields unless
        // other code sets them.
        this.mDateType=dateTpye;
        initView();
        if (dateDiolog != null) {
            dateDiolog.setOnSelectListeners(this);
            mListener = listener;
        }
    }

    public DateDiolog(Context context,OnDateSetListener listener,int dateTpye) {
        super(context, R.style.framework_quarador_alertdialog);
        this.context = context;
        this.mDateType=dateTpye;
        initView();
        if (dateDiolog != null) {
            dateDiolog.setOnSelectListeners(this);
            mListener = listener;
        }
    }

    private void initView() {
        dateDiolog = new DateLayout(context,mDateType);
        // Each new layout starts with the default minute choices from setMinuteData.
        setMinuteData(null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins of 30dp on each side. For example, at a density of 2.0 each margin becomes 60
        // px.
        params.leftMargin = dip2px(context, 30);
        params.rightMargin = dip2px(context, 30);
        setContentView(dateDiolog, params);
    }
    /**
     * Passing null gives two minute choices, "00" and "30". Any other list is passed to the layout
     * unchanged.
     */
    public void setMinuteData(List<String> data){
       if(data==null){
           data = new ArrayList<String>();
           data.add("00");
           data.add("30");
       }
        dateDiolog.setMinuteData(data);
    }

    @Override
    public void show() {
        super.show();
        if (dateDiolog != null) {
            // refresh runs before the stored defaults are applied, so the stored values are the
            // last thing written to the picker when it first appears.
            dateDiolog.refresh();
            if (mDateType == DATE_TYPE_STATE_TIME) {
                dateDiolog.setDefaultData(_year, _month, _day, _hour, _minute);
            }else {
                dateDiolog.setDefaultData(_year, _month, _day);
            }
        }
    }

    /**
     * show() applies the stored fields again after this call, so values passed here before show()
     * are overwritten.
     */
    public void setDefaultData(Integer... ss) {
        if (dateDiolog != null) {
            dateDiolog.setDefaultData(ss);
        }
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 30dp at density 1.5 gives 45.0 + 0.5, which casts to 45, and 10dp at 1.33 gives
        // 13.8, which casts to 13.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setNormalFont(int value) {
        if (dateDiolog != null) {
            dateDiolog.setNormalFont(value);
        }
    }

    public void setSelectedFont(int value) {
        if (dateDiolog != null) {
            dateDiolog.setSelectedFont(value);
        }
    }

    public void setNormalColor(int value) {
        if (dateDiolog != null) {
            dateDiolog.setNormalColor(value);
        }
    }

    public void setSelectedColor(int value) {
        if (dateDiolog != null) {
            dateDiolog.setSelectedColor(value);
        }
    }

    public void setUnitHeight(int value) {
        if (dateDiolog != null) {
            dateDiolog.setUnitHeight(value);
        }
    }

    public void setItemNumber(int value) {
        if (dateDiolog != null) {
            dateDiolog.setItemNumber(value);
        }
    }

    public void setLineWidth(int value) {
        if (dateDiolog != null) {
            dateDiolog.setLineWidth(value);
        }
    }

    public void setLineColor(int value) {
        if (dateDiolog != null) {
            dateDiolog.setLineColor(value);
        }
    }

    public void setLineHeight(int value) {
        if (dateDiolog != null) {
            dateDiolog.setLineHeight(value);
        }
    }

    @Override
    public void setPositiveButton(String date) {
        // With no listener set, confirming leaves the dialog open.
        if (dateDiolog != null && mListener != null) {
            mListener.onDateSet(dateDiolog, date);
            dismiss();
        }

    }

    @Override
    public void setNegativeButton() {
        dismiss();
    }

    public interface OnDateSetListener {
        public void onDateSet(DateLayout view, String date);
    }

}
