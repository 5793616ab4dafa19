/*
 * Shows and edits the logged-in user's profile: display name, name, a code field, a masked mobile
 * number and an avatar. init inflates the layout, fills each field from a preference saved after
 * an earlier successful update or else from the login userinfo bean, and wires the clicks. Saving
 * reads the fields back, restores masked characters of the code, sends the update with
 * LoadDataManager and, on success, stores the new values in preferences. Tapping the avatar opens
 * a dialog that starts the camera or album through clientCallBack. activityResult passes the
 * picked or captured image to a crop screen and keeps the cropped bitmap for the next save.
 * clientCallBack must be set before init, because initData calls it without a null check.
 */
package com.quarador.bjjt.set.personinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.set.modifypwd.ModifyPhoneView;
import com.quarador.bjjt.util.ImageLoaderForSettingUtils;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt.widget.CircleImageView;
import com.quarador.bjjt_lib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A single onClick serves the back button, the save text, the phone row, the avatar and the three
 * dialog buttons, and tells them apart by view id.
 */
public class PersionInfoView extends LFView implements View.OnClickListener, ILSMsgListener
{

    private View         view         = null;
    private Context      context      = null;
    private ImageButton  btn_menu     = null;
    private TextView     tv_title     = null;
    private EditText     showName;
    private EditText     name;
    private EditText     carnoone;
    /**
     * Base server URL, read once in initData; every update request goes to it.
     */
    private String           ModifiUrl;
    /**
     * Taken from the login userinfo bean and sent with each update.
     */
    private String    userflag;
    private BaseApplication mApplication = null;
    private String token;
    private TextView edit;
    /**
     * Changed only by changeInfoMethodTwo; true while that method has the fields unlocked.
     */
    private boolean editsure = false;
    /**
     * Last cropped avatar; when it is non-null, each save serializes it and sends it as the photo,
     * otherwise the photo is sent as null.
     */
    Bitmap bmp = null;
    private CircleImageView splPhoto;
    /**
     * The login "userinfo" bean, captured once in the constructor; it is the fallback for any
     * field without a preference value.
     */
    private EntityBean userInfo;
    /**
     * Avatar-source dialog, rebuilt on each avatar tap; its camera, album and cancel handlers all
     * dismiss it.
     */
    private Dialog dialog;
    private String photoString;
    private TextView mobilePhone;
    private TextView tv_changephonenumber;
    private RelativeLayout rl_changephone;

    public PersionInfoView(Context context)
    {
        super(context);
        this.context = context;
        // The cast requires the application to be a BaseApplication with login info already
        // loaded.
        userInfo = ((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo");
        mApplication = (BaseApplication) context.getApplicationContext();
    }

    @Override
    public FormParameter getFormParameter()
    {
        return null;
    }

    @Override
    public View getView()
    {
        return view;
    }

    /**
     * Order matters: initUI creates the widgets that initData fills and regEvent wires.
     */
    @Override
    public void init()
    {
        setShowtitle(false);
        initUI();
        initData();
        regEvent(true);
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public void refreshByTime()
    {
    }

    /**
     * Host hook that binds this view to an Activity and launches activities for a result; the
     * request codes below identify those results.
     */
    private ClientCallBack clientCallBack;

    public ClientCallBack getClientCallBack()
    {
        return clientCallBack;
    }

    public void setClientCallBack(ClientCallBack clientCallBack)
    {
        this.clientCallBack = clientCallBack;
    }

    public interface ClientCallBack
    {
        public void bindActivity(Context context, Object listener);

        public void startNewActivityForResult(Context context, Intent intent, int requestCode);
    }

    private void initUI()
    {
        view = View.inflate(context, R.layout.setview_person_layout, null);
        if (view != null)
        {
            splPhoto = (CircleImageView) view.findViewById(R.id.splPhoto);
            carnoone = (EditText) view.findViewById(R.id.carnoone);
            name = (EditText) view.findViewById(R.id.name);
            showName = (EditText) view.findViewById(R.id.showName);
            mobilePhone = (TextView) view.findViewById(R.id.mobilePhone);
            btn_menu = (ImageButton) view.findViewById(R.id.btn_menu);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_changephonenumber = (TextView) view.findViewById(R.id.tv_changephonenumber);
            // The bt_addcar view serves as the save button.
            edit = (TextView) view.findViewById(R.id.bt_addcar);
            rl_changephone = (RelativeLayout) view.findViewById(R.id.rl_changephone);
        }

    }

    /**
     * Each text field prefers a myloginXXX preference value written after a successful update, and
     * falls back to the userinfo bean.
     */
    private void initData()
    {
        if (tv_title != null)
        {
            tv_title.setText("个人信息");

        }
        addILSMsgListener(this);
        clientCallBack.bindActivity(context, this);
        if(carnoone!=null){
            String myloginusercode = PrefUtils.getString(context, "myloginusercode", null);
            if (myloginusercode != null)
            {
                // Codes longer than 14 characters are masked, e.g. an 18-character code shows
                // characters 0-5 and 14-17 with eight asterisks between; shorter codes are shown
                // in full.
                if (myloginusercode.length() > 14)
                {
                    carnoone.setText(hidecarcode(myloginusercode));
                }
                else
                {
                    carnoone.setText(myloginusercode);
                }
            }else
            {
                String usercode = userInfo.getString("usercode");
                if (usercode != null)
                {
                    if (usercode.length() > 14)
                    {
                        carnoone.setText(hidecarcode(usercode));
                    }
                    else
                    {
                        carnoone.setText(usercode);
                    }
                }else{
                    // When the save button exists, this empty hint is later replaced by the 未填写
                    // hint.
                    carnoone.setHint("");
                }
            }
        }
        if (name != null)
        {

            String myloginname = PrefUtils.getString(context, "myloginname", null);
            if (myloginname != null)
            {
                name.setText(myloginname);
            }else
            {
                name.setText(userInfo.getString("name"));
            }

        }
        if (showName != null)
        {
            String myloginshowname = PrefUtils.getString(context, "myloginshowname", null);
            if (myloginshowname != null)
            {
                showName.setText(myloginshowname);
            }
            else
            {
                showName.setText(userInfo.getString("showname"));
            }

        }
        if (mobilePhone != null)
        {
            // The phone number has no preference override and is always masked.
            String hideMobilePhone = getHideMobilePhone(userInfo.getString("mobilephone"));
            mobilePhone.setText(hideMobilePhone);

        }
        if (splPhoto != null)
        {
            String loginpic = PrefUtils.getString(context, "myloginpic", null);
            if (loginpic != null)
            {
                ImageLoaderForSettingUtils.getInstance(context).display(loginpic, splPhoto);
            }
            else
            {
                ImageLoaderForSettingUtils.getInstance(context).display(((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("photo"), splPhoto);
            }

        }
        // With the save button present, the fields open already editable, and the avatar and the
        // phone row become clickable.
        if (edit != null)
        {
            edit.setVisibility(View.VISIBLE);
            edit.setText("保存");
            showName.setEnabled(true);
            name.setEnabled(true);
            carnoone.setEnabled(true);
            showName.setHint("未填写");
            name.setHint("未填写");
            carnoone.setHint("未填写");
            if (splPhoto != null)
            {
                splPhoto.setOnClickListener(this);
            }
            if (rl_changephone != null)
            {
                rl_changephone.setOnClickListener(this);
            }

        }
        // These three values feed every update request, so initData must run before any save.
        ModifiUrl = ((BaseApplication) context.getApplicationContext()).getBaseServerUrl();
        userflag = ((BaseApplication) (context.getApplicationContext())).getLoginInfo().getBean("userinfo").getString("userflag");
        token = mApplication.getToken();
    }
    /**
     * Only an 11-character number is masked, keeping the first three and last four characters:
     * "13812345678" becomes "138****5678". A value StringUtils.isEmpty flags, or any other length,
     * gives an empty string.
     */
    private String getHideMobilePhone(String mobilePhone)
    {
            if(!StringUtils.isEmpty(mobilePhone)){
                if(mobilePhone.length()==11)
                {
                    mobilePhone = mobilePhone.substring(0, 3) + "****" + mobilePhone.substring(7);
                    return mobilePhone;
                }else{
                    return "";
                }
    }else
    {
        return "";
    }
    }
    /**
     * A true argument attaches this view as the click listener of back and save; false detaches
     * both.
     */
    private void regEvent(boolean b)
    {
        if (btn_menu != null)
        {
            btn_menu.setOnClickListener(b ? PersionInfoView.this : null);
        }
        if (edit != null)
        {
            edit.setOnClickListener(!b ? null : this);
        }

    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_menu)
        {
            // Hides the soft keyboard through the Activity window's decor view before closing, so
            // context must be an Activity here.
            View view = ((Activity) context).getWindow().peekDecorView();
            if (view != null)
            {
                InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            closeForm();
        }
        if (v.getId() == R.id.splPhoto)
        {
            changeidot();
        }
        // The camera writes to a timestamped PNG under clipHeaderLikeQQ/image on external storage,
        // and tempFile keeps its path for activityResult.
        if (v.getId() == R.id.changetakephoto)
        {
            // 通过路径创建保存文件
            tempFile = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/clipHeaderLikeQQ/image/"),
                    System.currentTimeMillis() + ".png");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 在intent中添加图片路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            clientCallBack.startNewActivityForResult(context, intent, RESULT_CAPTURE);

            // These dialog buttons only get this listener in initDialog, so dialog is already set
            // whenever one of them is clicked.
            dialog.dismiss();
        }

        if (v.getId() == R.id.changefrom_album)
        {
            // 选择图片的intent
            Intent imageIntent = new Intent(Intent.ACTION_PICK);
            // 设置图片路径和类型
            imageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            clientCallBack.startNewActivityForResult(context, imageIntent, CHOOSE_FROM_ALBUM);
            dialog.dismiss();
        }
        if (v.getId() == R.id.changenagative)
        {
            dialog.dismiss();
        }
        if(v.getId()==R.id.bt_addcar){
            changeInfo();
        }
        if(v.getId()==R.id.rl_changephone){
            // Opens the phone-change form; onLSMsg with id 4384 redisplays the masked number.
            showForm(new ModifyPhoneView(context));
        }

    }

    /**
     * Progress dialog for an update; each of the three callbacks closes it if it is still showing.
     */
    private Dialog processDialog;
            /**
             * Sends the update if at least one of the photo, display name, name or code is
             * non-empty per StringUtils.isEmpty; otherwise it only shows a toast. Empty values are
             * still sent alongside the non-empty ones.
             */
            private void modificationInfo(final String showName_net, final String name_net,final String carNo_net,String photo)
    {
        if (StringUtils.isEmpty(photo)&&StringUtils.isEmpty(showName_net)&&StringUtils.isEmpty(name_net)&&StringUtils.isEmpty(carNo_net))
        {
            UiUtil.showToast(context, "没有要修改的内容");
        }
        else
        {
            processDialog = UiUtil.showProcessDialog(getContext(), "正在修改...");
            EntityBean modifiInfoBean = new EntityBean();
            // Keys are the server's field names; userflag and token come from initData.
            modifiInfoBean.set("userflag", userflag);
            modifiInfoBean.set("photo", photo);
            modifiInfoBean.set("showname", showName_net);
            modifiInfoBean.set("name", name_net);
            modifiInfoBean.set("usercode", carNo_net);
            modifiInfoBean.set("cardno", "110101199001010000");
            modifiInfoBean.set("emails", "user@mail.example");
            modifiInfoBean.set("token", token);
            LoadDataManager.getInstance().callService(null, ModifiUrl, "appbase/appusermodifyinfo", modifiInfoBean, new LoadDataManager.OnRequestCallListener()
            {
                @Override
                public void onFinished(String key, String service)
                {
                    if (processDialog != null && processDialog.isShowing())
                    {
                        processDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(String key, String service, Object result)
                {
                    if (processDialog != null && processDialog.isShowing())
                    {
                        processDialog.dismiss();
                    }
                    // Success means restate equals "1"; for any other value the server's redes
                    // text is shown as the toast.
                    EntityBean bean = (EntityBean) result;
                    String modifiInfoRestate = (String) bean.getString("restate");
                    String redes = (String) bean.getString("redes");
                    if ("1".equals(modifiInfoRestate))
                    {
                        EntityBean databean = bean.getBean("data");
                        // On success the returned photourl is displayed and cached, and the four
                        // values go under the myloginXXX keys, so initData prefers them on the
                        // next open.
                        ImageLoaderForSettingUtils.getInstance(context).display((String)databean.get("photourl"), splPhoto);

                                PrefUtils.setString(context, "myloginpic", (String)databean.get("photourl"));
                                PrefUtils.setString(context, "myloginshowname", showName_net);
                                PrefUtils.setString(context, "myloginname", name_net);
                                PrefUtils.setString(context, "myloginusercode", carNo_net);

                                showName.setText(showName_net);
                                name.setText(name_net);
                                carnoone.setText(hidecarcode(carNo_net));
                                UiUtil.showToast(context, "修改成功");
                        LSMsgCall(4377);
                    }
                    else
                    {
                        UiUtil.showToast(context, redes);
                    }

                }
                @Override
                public void onError(String key, String service, Throwable ex, boolean isOnCallback)
                {
                    // A network error shows a timeout toast, then closes the progress dialog.
                    UiUtil.showToast(context, "连接超时，请检查网络后重试");
                    if (processDialog != null && processDialog.isShowing())
                    {
                        processDialog.dismiss();
                    }
                }
            });
        }


    }


    private Uri uri;
    /**
     * Request codes passed to startNewActivityForResult and matched in activityResult; they must
     * stay distinct.
     */
    private static final int CHOOSE_FROM_ALBUM = 2016;
    private static final int CROP_PHOTO = 2018;
    private static final int RESULT_CAPTURE = 2017;
    private void changeidot()
    {
        initDialog();
    }
    /**
     * Builds a fresh dialog sized from the default display, at 40% of its height and 80% of its
     * width: a 1920x1080 screen gives 768 pixels high by 864 wide.
     */
    private void initDialog()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.change_headportrait,null);
        if(view!=null){
            // 获取框的实例
            Button changetakephoto = (Button) view.findViewById(R.id.changetakephoto);
            Button changefrom_album = (Button) view.findViewById(R.id.changefrom_album);
            Button changenagative = (Button) view.findViewById(R.id.changenagative);
            // All three buttons route to this view's onClick.
            changetakephoto.setOnClickListener(this);
            changefrom_album.setOnClickListener(this);
            changenagative.setOnClickListener(this);
            dialog = new Dialog(context, R.style.AlertDialogStyle);
            // 填充对话框的布局
            dialog.setContentView(view);
            WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.height = (int) (display.getHeight() * 0.4); // 高度设置为屏幕的0.4
            p.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
            dialogWindow.setAttributes(p);
            dialog.show();
        }
    }

    /**
     * Camera output file, set in onClick before the capture intent starts and read when
     * RESULT_CAPTURE returns.
     */
    File tempFile;
    /**
     * Runs in order: camera or album result goes to the crop screen, and the crop result is
     * decoded into bmp and shown. resultCode is read only for the camera result.
     */
    public void activityResult(int requestCode, int resultCode, Intent data)
    {
        // Sends the file the camera wrote on to the crop screen.
        if (requestCode == RESULT_CAPTURE && resultCode == Activity.RESULT_OK)
        {
            // 开启一个裁剪页面的intent
            starCropPhoto(Uri.fromFile(tempFile));
        }
        if (requestCode == CHOOSE_FROM_ALBUM)
        {
            // An album result without data ends the method here, before the crop check.
            if (data == null)
            {
                return;
            }
            // 得到这个图片的路径
            Uri uri = data.getData();
            // 开启一个裁剪页面
           starCropPhoto(uri);
        }
        if (requestCode == CROP_PHOTO)
        {
            if (data != null)
            {
                // Stored in the uri field, unlike the local uri of the album branch.
                uri = data.getData();

                if (uri != null)
                {
                    ContentResolver cr = context.getContentResolver();
                    try
                    {
                        InputStream in = cr.openInputStream(uri);
                        try
                        {
                            // BitmapFactory.decodeStream returns null for data it cannot decode;
                            // that null is then kept in bmp and set on splPhoto.
                            bmp = BitmapFactory.decodeStream(in);
                        }
                        finally
                        {
                            if (in != null)
                            {
                                try
                                {
                                    in.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Shown right away, but uploaded only on the next save, when bmp is found
                        // non-null.
                        splPhoto.setImageBitmap(bmp);

                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Compresses the bitmap to PNG, for which the quality of 100 has no effect since PNG is
     * lossless. The bytes are passed to JSONSerializer, and its string is what the update sends as
     * photo.
     */
    public static String convertIconToString(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();// 流对象
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 以最高质量压缩为PNG
        byte[] appicon = baos.toByteArray();// 转为byte数组
        return JSONSerializer.getInstance().Serialize(appicon);
    }

    /**
     * A null uri does nothing; otherwise ClipHeaderActivity opens with side_length 200, and its
     * result returns under CROP_PHOTO.
     */
    public void starCropPhoto(Uri uri)
    {
        if (uri != null)
        {
            Intent intent = new Intent();
            // 开启一个裁剪页面的intent
            intent.setClass(context, ClipHeaderActivity.class);
            // 设置这个裁剪页面的数据路径
            intent.setData(uri);
            intent.putExtra("side_length", 200);
            clientCallBack.startNewActivityForResult(context, intent, CROP_PHOTO);
        }
    }

    /**
     * 获取指定路径下的文件夹，如果没有就创建。
     */
    private static String checkDirPath(String dirPath)
    {
        if (TextUtils.isEmpty(dirPath))
        {
            return "";
        }

        File dir = new File(dirPath);
        if (!dir.exists())
        {
            // The path is returned whether or not mkdirs succeeds.
            dir.mkdirs();
        }

        return dirPath;
    }

    /**
     * Decodes the image and uploads it at once, paired with the display name, name and code from
     * the login bean, not from the edited fields.
     */
    private void setPicToView(Uri uri)
    {
        if (uri != null)
        {
            ContentResolver cr = context.getContentResolver();
            try
            {
                bmp = BitmapFactory.decodeStream(cr.openInputStream(uri));
                // 将bitmap转化为string类型后上传
                String photoString = convertIconToString(bmp);
                modificationInfo(userInfo.getString("showname"),userInfo.getString("name"),userInfo.getString("usercode"),photoString);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Message 4384 rereads mobilephone from userInfo and redisplays it masked; other ids are
     * ignored, and null is returned every time.
     */
    @Override
    public Object onLSMsg(int msgId, Object... args)
    {
        if(msgId==4384){
            String hideMobilePhone = getHideMobilePhone(userInfo.getString("mobilephone"));
            mobilePhone.setText(hideMobilePhone);
        }
        return null;
    }
    /**
     * Finds the eight characters at indexes 6-13 and replaces that run with asterisks;
     * String.replace swaps every occurrence of the run. "AAAAAA12345678BBBB" becomes
     * "AAAAAA********BBBB". The code needs at least 14 characters or substring throws; input
     * StringUtils.isEmpty flags gives null.
     */
    private String hidecarcode(String cardId){
        if(StringUtils.isEmpty(cardId)){
            return null;
        }else{
            //身份证
            String substring = cardId.substring(6, 14);
            cardId  = cardId.replace(substring, "********");
        }
        return cardId;
    }
    /**
     * Rebuilds a code whose middle was masked for display. From 15 characters up, each '*' takes
     * the character at the same index in oldUsercode, e.g. old "AAAAAA12345678BBBB" and new
     * "AAAAAA********BBBB" give "AAAAAA12345678BBBB". Shorter input comes back unchanged.
     * A null oldUsercode keeps each '*' as typed. Otherwise oldUsercode must reach every index
     * that holds a '*', or charAt throws.
     */
    private String compareCarnum(String oldUsercode,String newUsercode){
        StringBuffer sb = new StringBuffer();
        if(newUsercode.length()>=15){
            // 被遮挡的 '*' 位置用原号码对应字符还原
            for(int i=0;i<newUsercode.length();i++){
                String char_num = String.valueOf(newUsercode.charAt(i));
                if("*".equals(char_num) && oldUsercode != null){
                    sb.append(oldUsercode.charAt(i));
                }else
                {
                    sb.append(newUsercode.charAt(i));
                }
            }
            String NewUsercode = sb.toString().substring(6,14);
            // Only indexes 6-13 come from the restored buffer; characters 0-5 and 14 onward come
            // from newUsercode, so an asterisk typed outside that window stays as typed.
            NewUsercode =newUsercode.substring(0,6)+ sb.toString().substring(6,14) + newUsercode.substring(14);
            return NewUsercode;
        }else{
        return  newUsercode;}
    }
    /**
     * Save path: reads the trimmed fields and restores the masked code from the stored code, the
     * preference first and then the login bean. It then checks the code, redisplays it masked and
     * sends the update with the cropped avatar if there is one.
     */
    private void changeInfo(){
        String showName_net = showName.getText().toString().trim();
        String name_net = name.getText().toString().trim();
        String carNo_net = carnoone.getText().toString().trim();

        String myloginusercode = PrefUtils.getString(context, "myloginusercode", null);
        if (myloginusercode != null)
        {
            carNo_net = compareCarnum(myloginusercode,carNo_net);
        }
        else
        {
            String usercode = userInfo.getString("usercode");
            // A null usercode leaves any asterisks in place.
            carNo_net = compareCarnum(usercode,carNo_net);
        }
        try
        {
            // If isUsercard returns true, the save stops with an error toast; if the check throws,
            // the exception is printed and the save goes on.
            if(StringUtils.isUsercard(carNo_net)){
                UiUtil.showToast(context,"错误的驾驶证号，请仔细核对");
                return ;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        showName.setText(showName_net);
        name.setText(name_net);
        carnoone.setText(hidecarcode(carNo_net));
        if (bmp == null)
        {
            modificationInfo(showName_net, name_net, carNo_net, null);
        }
        else
        {
            photoString = convertIconToString(bmp);
            modificationInfo(showName_net, name_net, carNo_net, photoString);
        }

    }

    /**
     * Toggle form of the save: when editsure becomes true, the fields, avatar and phone row are
     * unlocked. When it becomes false, the same checks as changeInfo run, then the fields are
     * locked, those listeners are detached and the update is sent.
     */
    private  void changeInfoMethodTwo(){
        editsure = !editsure;
        if (editsure)
        {
            edit.setText("确定");
            showName.setEnabled(true);
            name.setEnabled(true);
            carnoone.setEnabled(true);
            showName.setHint("未填写");
            name.setHint("未填写");
            carnoone.setHint("未填写");
            if (splPhoto != null)
            {
                splPhoto.setOnClickListener(this);
            }
            if (rl_changephone != null)
            {
                rl_changephone.setOnClickListener(this);
            }
        }
        else
        {
            String showName_net = showName.getText().toString().trim();
            String name_net = name.getText().toString().trim();
            String carNo_net = carnoone.getText().toString().trim();

            String myloginusercode = PrefUtils.getString(context, "myloginusercode", null);
            if (myloginusercode != null)
            {
                carNo_net = compareCarnum(myloginusercode,carNo_net);
            }
            else
            {
                String usercode = userInfo.getString("usercode");
                carNo_net = compareCarnum(usercode,carNo_net);
            }
            try
            {
                if(StringUtils.isUsercard(carNo_net)){
                    UiUtil.showToast(context,"错误的驾驶证号，请仔细核对");
                    return ;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Reached only after the code check, so a rejected code leaves the fields editable.
            edit.setText("编辑");
            showName.setEnabled(false);
            name.setEnabled(false);
            carnoone.setEnabled(false);
            if(rl_changephone!=null){
                rl_changephone.setOnClickListener(null);
            }
            if (splPhoto != null)
            {
                splPhoto.setOnClickListener(null);
            }
            showName.setText(showName_net);
            name.setText(name_net);
            carnoone.setText(hidecarcode(carNo_net));
            if (bmp == null)
            {
                modificationInfo(showName_net, name_net, carNo_net, null);
            }
            else
            {
                photoString = convertIconToString(bmp);
                modificationInfo(showName_net, name_net, carNo_net, photoString);
            }
        }
    }
}
