/*
 * Lists a case's photos from an array of beans, one row each, with a thumbnail and a caption. The
 * thumbnail is loaded from "imageurl", and the caption is chosen from the numeric "imagetype".
 * init inflates the page, hides the container and calls showViews, which adds every row and then
 * makes the container visible. Tapping a thumbnail opens the image full-size, or shows a toast
 * when its URL is empty.
 */
package com.quarador.oa.phone.plugins.home.hlistoryCase;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.main.BigImageActivity;
import com.chat.utils.ImageLoaderUtils;
import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.bjjt.util.UiUtil;

public class CaseVideosView extends LFView{

    private Context context = null;
    private View view = null;
    /**
     * Each entry supplies imageurl and imagetype; rows appear in array order, and the array must
     * be non-null because showViews reads its length.
     */
    private EntityBean[] beans = null;
    private LinearLayout mainLayout = null;

    public CaseVideosView(Context context, EntityBean[] beans) {
        super(context);
        this.context = context;
        this.beans = beans;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter parameter = new FormParameter();
        parameter.setShowtitle(false);
        return parameter;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        if (context != null) {
            view = (View) LayoutInflater.from(context).inflate(R.layout.historycase_casevideos, null);
            if (view != null) {
                // Back closes the form and then tears it down.
                view.findViewById(com.chat.main.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeForm();
                        OnDestroy();
                    }
                });
                TextView title = (TextView) view.findViewById(R.id.tv_title);
                title.setText(context.getResources().getString(R.string.case_videos));
                
                mainLayout = (LinearLayout) view.findViewById(R.id.casevideo_layout);
                // The container stays hidden while rows are added and is revealed once at the end
                // of showViews.
                mainLayout.setVisibility(View.INVISIBLE);
                showViews();
            }
        }
    }

    @Override
    public void OnDestroy() {
        view = null;
        super.OnDestroy();
    }
    
    private void showViews() {
        // One row is built per bean; an empty array still ends with an empty but visible
        // container.
        for (int i = 0; i < beans.length; i++) {
            EntityBean videoBean = beans[i];
            // This local view is the row being built, not the form's root view.
            View view = LayoutInflater.from(context).inflate(R.layout.historycase_casevideos_info, null);
            ImageView frontImg = (ImageView) view.findViewById(R.id.casevideos_front_image);
            TextView frontTView = (TextView) view.findViewById(R.id.casevideos_front_text);
            String url = videoBean.getString("imageurl");
            // The URL is both loaded into the thumbnail and kept as its tag, so the click handler
            // opens the same image.
            ImageLoaderUtils.getInstance(context).display(url, frontImg);
            frontImg.setTag(url);
            frontImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();
                    // An empty or null URL gives a toast instead of opening the viewer.
                    if(TextUtils.isEmpty(url)) {
                        UiUtil.showToast(context, "图片路径有误！");
                    } else {
                        // The full-size viewer receives the URL in the "url" extra.
                        Intent intent = new Intent(context, BigImageActivity.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }
                }
            });
            String typeStr = null;
            // Codes 1 to 16 each pick a fixed label; any other value, such as 0 or 17, takes the
            // default label.
            switch (videoBean.getInt("imagetype")) {
            case 1:
                typeStr = "侧前方事故全景";
                break;
            case 2:
                typeStr = "侧后方事故全景";
                break;
            case 3:
                typeStr = "碰撞部位";
                break;
            case 4:
                typeStr = "本方车辆损失全景";
                break;
            case 5:
                typeStr = "对方车辆损失全景";
                break;
            case 6:
                typeStr = "本方车辆行驶证";
                break;
            case 7:
                typeStr = "本方车辆驾驶证";
                break;
            case 8:
                typeStr = "对方车辆行驶证";
                break;
            case 9:
                typeStr = "对方车辆驾驶证";
                break;
            case 10:
                typeStr = "身份证正面";
                break;
            case 11:
                typeStr = "身份证背面";
                break;
            case 12:
                typeStr = "损失部位全貌";
                break;
            case 13:
                typeStr = "损失部位近照";
                break;
            case 14:
                typeStr = "车辆识别代码";
                break;
            case 15:
                typeStr = "定责照片其它";
                break;
            case 16:
                typeStr = "定责照片其它";
                break;
            default:
                typeStr = "其它照片";
                break;
            }
            frontTView.setText(typeStr);
            // Rows are appended in array order beneath any already present.
            mainLayout.addView(view);
        }
        // Revealed only after every row has been added.
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
        
    }

    @Override
    public void refreshByTime() {
        
    }
}
