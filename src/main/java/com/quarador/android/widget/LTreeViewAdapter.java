/*
 * Builds the rows of a tree list as horizontal LinearLayouts and leaves the data source to
 * subclasses through getView(int), getItem and getCount. A subclass typically calls
 * getView(hasExp, id, fatherId, name). That method builds the row through the three-argument
 * getView and then marks the row's LTreeData tag with whether the row can expand. Row sizes come
 * from height times the screen density, which is read once at construction. notifyDataSetChanged
 * only forwards to the listener given to setListener, and OnDestroy drops both the context and
 * that listener.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;

public abstract class LTreeViewAdapter {

    private Context _context = null;

    private LTreeViewNotifyChangedListener _listener = null;

    private float _density = 1.0f;

    /**
     * When false, rows are built without a checkbox and their LTreeData holds a null checkbox;
     * only rows built after the change see the new value.
     */
    private boolean _hascheckbox = true;

    /**
     * Scale factors applied to each row's checkbox; 0.7 shrinks it to 70 percent of its normal
     * size without changing the space its layout reserves.
     */
    protected float checkBoxScaleX = 0.7f;
    protected float checkBoxScaleY = 0.7f;

    protected float textSize = 16;
    /**
     * Row height in density-independent units; each child gets height times density pixels, e.g.
     * 36 at density 2.0 gives 72 pixels.
     */
    protected int height = 36;

    public LTreeViewAdapter(Context c)
    {
        _context = c;

        _density = FrameworkManager.getInstance().getDensity();
    }

    public float getDensity()
    {
        return _density;
    }

    public void OnDestroy()
    {
        _context = null;

        _listener = null;
    }

    public void setListener(LTreeViewNotifyChangedListener listener)
    {
        _listener = listener;
    }

    public void setHasCheckBox(boolean bl)
    {
        _hascheckbox = bl;
    }

    public abstract ViewGroup getView(int position);

    /**
     * Returns null when the row could not be built, including when the name is empty, and also
     * when setting the expand flag throws.
     */
    protected ViewGroup getView(boolean hasExp, String id, String fatherId, String name)
    {
        ViewGroup view = null;

        try {

            view = getView(id, fatherId, name);

            if (view != null) {
                // The tag is the LTreeData set by the three-argument getView; an override may
                // return a view without one, and then the flag is simply not set.
                if (view.getTag() != null && view.getTag() instanceof LTreeData)
                {
                    LTreeData td = (LTreeData)view.getTag();
                    if (td != null)
                    {
                        td.setHasExp(hasExp);
                    }
                }
            }

        } catch (Exception e) {
            view = null;
        }

        return view;
    }

    protected ViewGroup getView(String id, String fatherId, String name)
    {
        CheckBox cb = null;

        // A row without a name is not built at all, so callers must handle a null row.
        if (name == null || "".equals(name))
        {
            return null;
        }

        ViewGroup view = null;

        try {

            LinearLayout v = new LinearLayout(_context);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            v.setLayoutParams(lp);
            v.setOrientation(LinearLayout.HORIZONTAL);

            ImageView exp_v = new ImageView(_context);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(height * _density));
            lp1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            exp_v.setLayoutParams(lp1);
            // The expand image starts hidden and takes no space until it is made visible through
            // the LTreeData.
            exp_v.setVisibility(View.GONE);
            v.addView(exp_v);

            ImageView man_v = new ImageView(_context);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(height * _density));
            lp2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            // Six pixels of right margin separate this image from the checkbox or the text.
            lp2.setMargins(0, 0, 6, 0);
            man_v.setLayoutParams(lp2);
            v.addView(man_v);

            if (_hascheckbox)
            {
                cb = new CheckBox(_context);

                if (cb != null) {
                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (height * _density));
                    lp3.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

                    cb.setLayoutParams(lp3);
                    cb.setScaleX(checkBoxScaleX);
                    cb.setScaleY(checkBoxScaleY);
                    v.addView(cb);
                }
            }

            TextView tv = new TextView(_context);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(height * _density));

            tv.setGravity(Gravity.CENTER_VERTICAL);
            // TextView.setTextSize(float) treats the value as scaled pixels, so text follows the
            // user's font scale.
            tv.setTextSize(textSize);
            tv.setTextColor(Color.parseColor("#333333"));

            tv.setLayoutParams(lp3);
            tv.setText(name);
            v.addView(tv);

            // The tag keeps the row's ids and its child views together, so later code can reach
            // them without searching the layout; the checkbox is null when none was added.
            v.setTag(new LTreeData(name, id, fatherId, exp_v, man_v, cb, tv));

            view = v;

        } catch (Exception e) {

            view = null;

        }

        return view;
    }

    public abstract Object getItem(int position);

    public abstract int getCount();

    public void notifyDataSetChanged()
    {
        if (_listener != null)
        {
            _listener.onNotifyChanged();
        }
    }
}
