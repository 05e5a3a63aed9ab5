/*
 * Shows one worker record from the worker cache, lets permitted users edit it, or starts empty so
 * a new worker can be added. onCreate runs readIntent first, which takes the worker id and join
 * flag from the intent and derives userType, sameTown and isSelfPhone. It then runs bindViews,
 * which finds the widgets and calls updateBottomButton, updateEditability and fillForm, and
 * finally bindButton. The bottom button moves the page from viewing to editing, and from editing
 * to saving. saveWorker validates the form, buildWorker merges the cached entity with the field
 * values, and SaveWorkerTask sends the result to the server and writes the returned entity back
 * into the cache. The editing flag and workerId are shared state that every refresh method reads.
 */
package cc.freetimes.emerman.client.logic.worker;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import common.util.text.mask.AssetUtil;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.TextUtil;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;

/**
 * 人员信息的查看、编辑与添加界面。
 */
public class WorkerInfoActivity extends ActivityRoot
{
    /**
     * Logged-in user, read in readIntent. When it is null, userType stays 0 and editing stays
     * false, even when no worker id was passed.
     */
    UserElementEntity currentUser;

    /** 工作人员的ID */
    String workerId;

    Spinner townSpinner;
    ArrayAdapter<String> townAdapter;
    EditText typeEdit;
    EditText affiliationEdit;
    EditText postEdit;
    EditText skillEdit;
    EditText nameEdit;
    EditText ageEdit;
    EditText usualAddrEdit;
    EditText phoneEdit;
    EditText noteEdit;
    EditText formatAddrEdit;
    Spinner statusSpinner;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    TextView bottomButton;

    /** 当前页面是否处于编辑状态 */
    boolean editing = false;

    /**
     * Permission level parsed from the current user, defaulting to 0 and forced to 0 in join mode.
     * Above 1 the user may edit any worker, 1 may edit only workers of the same town, and 0 may
     * edit only their own record.
     */
    int userType = 0;
    /**
     * True only when the user's department is non-empty and equals the cached worker's town. It
     * stays false when adding a worker or when the worker is not in the cache.
     */
    boolean sameTown = false;
    /**
     * True when the user's phone equals the cached worker's phone. It grants editing and skips
     * name masking regardless of userType.
     */
    boolean isSelfPhone = false;
    boolean forJoin = false;

    /**
     * Entity produced by buildWorker just before SaveWorkerTask starts. doInBackground reads it on
     * the worker thread.
     */
    SocialWorkerEntity worker = null;

    /**
     * Sends the entity to the server off the UI thread. Back on the UI thread it mirrors the
     * server's copy into the worker cache and returns the page to view mode. The bottom button is
     * disabled for the whole run, so a second tap cannot start another save.
     */
    public class SaveWorkerTask extends AsyncTask<Object,Integer,DataFromServer>
    {
        private final String tag = SaveWorkerTask.class.getSimpleName();
        private Context context = null;
        private boolean isAdding;

        public SaveWorkerTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            bottomButton.setEnabled(false);
        }

        @Override
        protected DataFromServer doInBackground(Object[] params)
        {
            DataFromServer retVal = null;

            // buildWorker clones a cached entity, with its id, only when workerId is set, so an
            // empty id marks a new worker and picks the add call.
            isAdding = TextUtil.isEmpty(worker.getId());

            if (isAdding)   // 添加人员
                retVal = EmergencyRemote.submitAddWorker(worker);
            else
                retVal = EmergencyRemote.submitUpdateWorker(worker);

            return retVal;
        }

        //////////////////////////////////////////////////////////////////////////////
        // 此方法在UI线程运行，所以可以操作UI界面
        @Override
        protected void onPostExecute(DataFromServer result)
        {
            // The return value is cast to String and parsed as JSON of the saved worker. A missing
            // value therefore counts as failure here, before any parsing.
            boolean success = (result != null && result.isSuccess() && result.getReturnValue() != null);

            if (success)
            {
                String returnValue = (String) result.getReturnValue();
                Log.d(tag, new StringBuilder().append("人员")
                        .append(isAdding ? "添加" : "修改")
                        .append("，返回信息：").append(returnValue).toString());

                // Parse errors are swallowed. workerEntity stays null, which turns success false
                // below and shows the failure toast.
                SocialWorkerEntity workerEntity = null;
                try
                {
                    workerEntity = new Gson().fromJson(returnValue, SocialWorkerEntity.class);
                }
                catch (Exception e)
                {
                    ;
                }

                // 需要更新本地缓存
                if (workerEntity != null)
                {
                    if (isAdding)
                    {
                        MyApplication.getInstance(context).getWorkerCache().addWorker(workerEntity);
                        // 保存以后，workerId应该被更新
                        workerId = workerEntity.getId();
                    }
                    else
                        MyApplication.getInstance(context).getWorkerCache().updateWorker(workerEntity);

                    success = true;
                }
                else
                {
                    success = false;
                }
            }

            if (success)
            {
                WidgetUtils.showToast(context, "保存成功", Toast.LENGTH_LONG, WidgetUtils.ToastType.INFO);
                // The order matters: editing must be false before the redraw, and fillForm reads
                // the cache entry just written.
                editing = false;
                fillForm();
                updateBottomButton();
                updateEditability();
            }
            else
                WidgetUtils.showToast(context,"保存失败",Toast.LENGTH_LONG, WidgetUtils.ToastType.ERROR);

            // Re-enabled after both success and failure, so a failed save can be retried.
            bottomButton.setEnabled(true);
        }
        //////////////////////////////////////////////////////////////////////////////
    }

    /**
     * Checks the required fields in order and stops at the first failure, marking that field with
     * an error. Type, name, usual address and formatted address must be non-blank. The phone must
     * be exactly 11 characters after trimming, so a 10-digit entry is rejected. Age, affiliation,
     * post, skill and note are optional.
     */
    private void saveWorker()
    {
        String type = String.valueOf(typeEdit.getText()).trim();
        if (type.length() <= 0)
        {
            typeEdit.setError(getResString(R.string.form_item_type_invalid));
            return;
        }
        String name = String.valueOf(nameEdit.getText()).trim();
        if (name.length() <= 0)
        {
            nameEdit.setError(getResString(R.string.form_item_name_invalid));
            return;
        }
        String usualAddr = String.valueOf(usualAddrEdit.getText()).trim();
        if (usualAddr.length() <= 0)
        {
            usualAddrEdit.setError(getResString(R.string.form_item_addr_invalid));
            return;
        }
        String phone = String.valueOf(phoneEdit.getText()).trim();
        if (phone.length() != 11)
        {
            phoneEdit.setError(getResString(R.string.form_item_phone_invalid));
            return;
        }
        String formatAddr = String.valueOf(formatAddrEdit.getText()).trim();
        if (formatAddr.length() <= 0)
        {
            formatAddrEdit.setError(getResString(R.string.form_item_addr_invalid));
            return;
        }

        // A null result means the cached worker is missing or could not be cloned; the save is
        // then dropped without a message.
        worker = buildWorker();
        // buildWorker returns null when the cached worker is missing or cannot be cloned.
        if (worker == null)
            return;

        new SaveWorkerTask(this).execute();
    }

    /**
     * For an existing worker it starts from a clone of the cached entity, so fields not on the
     * form, such as the id, are kept. The form values then overwrite the editable fields.
     */
    private SocialWorkerEntity buildWorker()
    {
        SocialWorkerEntity retVal = new SocialWorkerEntity();

        // 如果是添加人员，那么Id为空
        if (workerId != null)
        {
            SocialWorkerEntity oldWorker = MyApplication.getInstance(this).getWorkerCache().findById(workerId);
            // A worker missing from the cache is not saved.
            if (oldWorker == null)
                return null;
            try
            {
                retVal = oldWorker.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        retVal.setType(typeEdit.getText().toString());
        retVal.setAffiliation(affiliationEdit.getText().toString());
        retVal.setPost(postEdit.getText().toString());
        retVal.setSkill(skillEdit.getText().toString());
        retVal.setTown((String) townSpinner.getSelectedItem());
        retVal.setName(nameEdit.getText().toString());
        retVal.setAge(ageEdit.getText().toString());
        retVal.setUsual_addr(usualAddrEdit.getText().toString());
        retVal.setPhone(phoneEdit.getText().toString());
        retVal.setNote(noteEdit.getText().toString());
        retVal.setFormat_addr(formatAddrEdit.getText().toString());
        // The spinner position is one above the stored status code: position 0 stores "-1" and
        // position 2 stores "1". fillForm applies the inverse, adding 1.
        retVal.setStatus(String.valueOf(statusSpinner.getSelectedItemPosition() - 1));
        // Stores "0" whenever male is not checked, including when neither radio is checked.
        retVal.setSex(maleRadio.isChecked() ? "1" : "0");

        return retVal;
    }

    /***
     * 动态地更新底部按钮的文字
     */
    private void updateBottomButton()
    {
        // 无编辑权限的查看状态下显示"关闭"
        if (workerId != null && !isSelfPhone &&
                (userType <= 1 && (userType != 1 || !sameTown)))
        {
            // Reached for an existing worker when the user is not that worker and is level 1 or
            // below, except level 1 in the same town. For example, userType 1 with sameTown false
            // shows 关闭, while userType 2 never does. bindButton applies the same rule and closes
            // the page instead of editing.
            bottomButton.setText("关闭");
            bottomButton.setBackgroundColor(getResources().getColor(R.color.gray));
        }
        else
        {
            if (editing)
            {
                bottomButton.setText("保存");
                bottomButton.setBackgroundColor(getResources().getColor(R.color.safelq_blue));
            }
            else
            {
                bottomButton.setText("编辑");
                bottomButton.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        }
    }

    /**
     * Rebuilds the town list every time, then either copies the cached worker into the fields or,
     * for a new worker, only picks a default status.
     */
    private void fillForm()
    {
        townAdapter.clear();
        if (userType < 1)
        {
            // Level-0 users get the list from getDepartmentNames(0, false) and everyone else from
            // getDepartmentNames(-1, false); the arguments pass straight to the provider.
            townAdapter.addAll(MyApplication.getInstance(this).getDepartmentCache().getDepartmentNames(0, false));
        }
        else
        {
            townAdapter.addAll(MyApplication.getInstance(this).getDepartmentCache().getDepartmentNames(-1, false));
            // 默认选中当前用户所属单位
            if (userType == 1)
                townSpinner.setSelection(townAdapter.getPosition(currentUser.getDepartment()));
        }

        // 填充表单
        if (workerId != null)
        {
            SocialWorkerEntity worker = MyApplication.getInstance(this).getWorkerCache().findById(workerId);
            // If the cache no longer holds the worker, the fields keep whatever they held and only
            // the town list is refreshed.
            if (worker == null)
                return;
            typeEdit.setText(worker.getType());
            affiliationEdit.setText(worker.getAffiliation());
            postEdit.setText(worker.getPost());
            skillEdit.setText(worker.getSkill());
            townSpinner.setSelection(townAdapter.getPosition(worker.getTown()));
            String name = worker.getName();
            if (currentUser != null)
            {
                // Reads the level from the user again rather than using userType. In join mode,
                // where userType is forced to 0, masking therefore still follows the real level.
                // With no user at all, the name is always masked.
                int currentUserType = TextUtil.getIntValue(currentUser.getUserType(), 0);
                String currentUser_department = currentUser.getDepartment();
                String worker_town = worker.getTown();
                // 对本单位之外的人员姓名进行保密处理（本人的记录除外，否则编辑保存时会存入处理后的姓名）
                if (!isSelfPhone && (currentUserType < 1 || (currentUserType == 1 &&
                        (currentUser_department == null || !currentUser_department.equals(worker_town)))))
                    name = AssetUtil.maskName(name);
            }
            else
                name = AssetUtil.maskName(name);
            nameEdit.setText(name);
            ageEdit.setText(worker.getAge());
            usualAddrEdit.setText(worker.getUsual_addr());
            phoneEdit.setText(worker.getPhone());
            noteEdit.setText(worker.getNote());
            formatAddrEdit.setText(worker.getFormat_addr());

            // Neither radio ends up checked when the stored sex is neither "1" nor "0".
            maleRadio.setChecked("1".equals(worker.getSex()));
            femaleRadio.setChecked("0".equals(worker.getSex()));

            // Join mode in editing forces position 1, which buildWorker saves as status "0".
            // Otherwise status "1" maps to position 2. Integer.parseInt throws on a null or
            // non-numeric status.
            if (forJoin && editing)
            {
                statusSpinner.setSelection(1);
            }
            else
                statusSpinner.setSelection(Integer.parseInt(worker.getStatus()) + 1);
        }
        else
        {
            // New worker defaults: a level above 0 starts at position 2 (status "1"), and anyone
            // else at position 1 (status "0").
            if (userType > 0)
                statusSpinner.setSelection(2);
            else
                statusSpinner.setSelection(1);
        }
    }

    /***
     * 根据当前状态，更新编辑状态
     */
    private void updateEditability()
    {
        // 判断用户在本页面是否可以编辑
        typeEdit.setEnabled(editing);
        affiliationEdit.setEnabled(editing);
        postEdit.setEnabled(editing);
        skillEdit.setEnabled(editing);
        // Stays true for a new worker. For an existing one it is true only when the cached status
        // is not "1", and false when the worker is missing from the cache. The town spinner uses
        // it to let join mode change the town until the status becomes "1".
        boolean isNotSuccess = true;
        if (workerId != null)
        {
            SocialWorkerEntity worker = MyApplication.getInstance(this).getWorkerCache().findById(workerId);
            isNotSuccess = worker != null && !worker.getStatus().equals("1");
        }

        // 成员加入且人员状态不为1时，或userType大于1时，可以修改乡镇
        townSpinner.setEnabled(editing && ((forJoin && isNotSuccess) || userType > 1));
        nameEdit.setEnabled(editing);
        ageEdit.setEnabled(editing);
        usualAddrEdit.setEnabled(editing);
        phoneEdit.setEnabled(editing);
        noteEdit.setEnabled(editing);
        formatAddrEdit.setEnabled(editing);

        // userType为1时，只能修改本乡镇人员的状态
        statusSpinner.setEnabled(editing && (userType > 1 || (userType == 1 && sameTown)));

        maleRadio.setEnabled(editing);
        // The radios also change text colour, so their disabled state is visible in view mode.
        maleRadio.setTextColor(editing ? getResources().getColor(R.color.m00_text_black_666666_color) : getResources().getColor(R.color.gray_dark_for_text));
        femaleRadio.setEnabled(editing);
        femaleRadio.setTextColor(editing ? getResources().getColor(R.color.m00_text_black_666666_color) : getResources().getColor(R.color.gray_dark_for_text));
    }

    // 点击背景部分时关闭界面
    public void bgClick(View v)
    {
        finish();
    }

    // 点击实际为对话框的部分时，直接结束方法调用
    public void contentAreaClick(View v)
    {
        return;
    }

    /***
     * 重载Activity的finish方法，关闭时动画从底部划出
     */
    @Override
    public void finish()
    {
        // Android resolves the slide animations by name at runtime. getIdentifier yields 0 for a
        // missing name, and any exception is only logged, so the page still closes.
        super.finish();

        try {
            overridePendingTransition(
                    this.getApplication().getResources().getIdentifier("anim_slide_in_bottom", "anim", this.getApplication().getPackageName()) ,
                    this.getApplication().getResources().getIdentifier("anim_slide_out_bottom", "anim", this.getApplication().getPackageName()) );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Must run before bindViews, because updateBottomButton, updateEditability and fillForm all
     * read the flags set here. A missing "__worker_id__" extra leaves workerId null, which means
     * add mode.
     */
    protected void readIntent()
    {
        workerId = getIntent().getStringExtra("__worker_id__");
        forJoin = getIntent().getBooleanExtra("__for_join__", false);
        currentUser = MyApplication.getInstance(this).getCurrentUser();
        // 根据登录用户的不同，权限有别
        if (currentUser != null)
        {
            userType = TextUtil.getIntValue(currentUser.getUserType(), 0);
            // 成员加入时按userType为0处理
            if (forJoin) userType = 0;
            if (workerId != null)
            {
                SocialWorkerEntity worker = MyApplication.getInstance(this).getWorkerCache().findById(workerId);
                if (worker != null)
                {
                    isSelfPhone = currentUser.getUser_phone().equals(worker.getPhone());
                    String worker_town = worker.getTown();
                    sameTown = (!TextUtil.isEmpty(currentUser.getDepartment(), true) &&
                            currentUser.getDepartment().equals(worker_town));
                }
            }
            else
                editing = true;     // 添加人员时直接进入编辑状态
        }
    }

    /***
     * 绑定按钮点击事件
     */
    protected void bindButton()
    {
        // One button serves three roles: save while editing, switch to editing when permitted, and
        // close otherwise. Its label is kept in step by updateBottomButton.
        bottomButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (editing)    // 保存内容
                {
                    saveWorker();
                }
                else
                {
                    // This is the inverse of the 关闭 rule in updateBottomButton, so a button
                    // labelled 编辑 always enters editing here.
                    if (isSelfPhone || (userType > 1 || (userType == 1 && sameTown)))    // 切换到编辑状态
                    {
                        editing = true;

                        // 更新底部按钮文字
                        updateBottomButton();
                        // 更新编辑权限
                        updateEditability();
                    }
                    else
                        finish();
                }
            }
        });
    }

    /***
     * 绑定视图
     */
    protected void bindViews()
    {
        // The widgets must be assigned and townAdapter created before the three refresh calls
        // below, since each of them touches those fields.
        setContentView(R.layout.activity_worker_info);      // 设置主要内容区域显示

        typeEdit = (EditText) findViewById(R.id.worker_info_type_ET);
        affiliationEdit = (EditText) findViewById(R.id.worker_info_affiliation_ET);
        postEdit = (EditText) findViewById(R.id.worker_info_post_ET);
        skillEdit = (EditText) findViewById(R.id.worker_info_skill_ET);

        townSpinner = (Spinner) findViewById(R.id.worker_info_town_spinner);
        townAdapter = new ArrayAdapter<String>(this, R.layout.spinner_drop_item);
        townSpinner.setAdapter(townAdapter);

        nameEdit = (EditText) findViewById(R.id.worker_info_name_ET);
        ageEdit = (EditText) findViewById(R.id.worker_info_age_ET);
        usualAddrEdit = (EditText) findViewById(R.id.worker_info_usual_addr_ET);
        phoneEdit = (EditText) findViewById(R.id.worker_info_phone_ET);
        noteEdit = (EditText) findViewById(R.id.worker_info_note_ET);
        formatAddrEdit = (EditText) findViewById(R.id.worker_info_format_addr_ET);

        statusSpinner = (Spinner) findViewById(R.id.worker_info_status_spinner);
        maleRadio = (RadioButton) findViewById(R.id.worker_info_male_RB);
        femaleRadio = (RadioButton) findViewById(R.id.worker_info_female_RB);

        // 底部操作按钮
        bottomButton = (TextView) findViewById(R.id.worker_info_bottom_btn_TV);
        updateBottomButton();

        updateEditability();

        fillForm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The order matters: readIntent sets the permission state, bindViews draws from it, and
        // bindButton attaches the click logic that relies on both.
        super.onCreate(savedInstanceState);

        readIntent();
        bindViews();
        bindButton();
    }
}
