/*
 * Lets a user report a new emergency or edit an existing one, then saves it to the server; a null
 * event id means a new event. onCreate reads the id and user, builds the form, asks for location
 * permission and fills the fields. The event's place comes from the cached event, from the
 * device's location fix for new events, or from the map picker, and onResume shows the latest one.
 * Submit validates the form and builds an entity, a clone of the cached event when editing.
 * SaveEmergencyTask sends it, stores the returned event in the cache and finishes with the event
 * id as result.
 */
package cc.freetimes.emerman.client.logic.emer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.logic.location.GetLocationActivity;
import cc.freetimes.emerman.client.logic.location.LocationMeta;
import cc.freetimes.emerman.client.logic.location.util.LocationConverter;
import cc.freetimes.emerman.client.logic.location.impl.LocationFetcher;
import cc.freetimes.emerman.client.permission.PermissionHelper;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.EmergencyEntity;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.selsatec.android.AppUtils;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 应急事件编辑页面；
 * <li>添加事件、修改事件</li>
 * <p>
 * 根据intent extra中传递的编辑模式，提供不同的提示信息
 */
public class EmerEditActivity extends ActivityRoot {

    Spinner statusSpinner;
    Spinner typeSpinner;
    Spinner levelSpinner;

    EditText titleEdit;
    EditText contentEdit;
    EditText addressEdit;
    EditText phoneEdit;

    ImageView mapImageView;

    Button submitButton;
    ArrayAdapter<String> statusAdapter;
    ArrayAdapter<String> typeAdapter;
    ArrayAdapter<String> levelAdapter;

    /**
     * Null means a new event; set to the server's id after a new event is saved.
     */
    String emergencyId;
    /**
     * Built by submit and read by SaveEmergencyTask on its background thread.
     */
    EmergencyEntity emergency;

    UserElementEntity user = null;

    /**
     * When true, status and level stay locked even for an existing event.
     */
    boolean forReport = false;

    /**
     * The event's place; set from the cached event, the location fix or the map picker, whichever
     * wrote last.
     */
    private LocationMeta location;

    private LocationFetcher locationProvider;


    /**
     * 定位完成后，局部更新UI
     */
    private void fillLocation() {
        AMapLocation amapLocation = locationProvider.getLocation();

        // Only new events take the device fix as their place; an edited event keeps its stored
        // place.
        if (emergencyId == null) {
            location = LocationConverter.toLocationMeta(LocationConverter.fromAMapLocation(amapLocation));

            addressEdit.setText(location.getLocationTitle());

            System.out.println("loc=" + JSON.toJSONString(amapLocation));
            System.out.println("loc2=" + JSON.toJSONString(location));
        }

    }

    /**
     * 提交表单
     */
    private void submit() {
        // Trimming rejects whitespace-only input; the first failing field returns at once, so the
        // address is checked only after a title is given.
        if (String.valueOf(titleEdit.getText()).trim().length() <= 0) {
            titleEdit.setError("请输入标题");
            return;
        }

        // The address field is disabled, so it holds text only when a location was set.
        if (String.valueOf(addressEdit.getText()).trim().length() <= 0) {
            addressEdit.setError("请输入或选择事件发生地");
            return;
        }

        emergency = buildEntity();

        // Null when the edited event is gone from the cache or cannot be cloned; the submit then
        // does nothing.
        if (emergency == null) return;

        // 保存应急事件
        new SaveEmergencyTask(this).execute();
    }

    private EmergencyEntity buildEntity() {
        EmergencyEntity emergencyEntity = new EmergencyEntity();

        // Editing starts from a clone of the cached event, so fields the form does not show, such
        // as id and reporter, keep their stored values.
        if (emergencyId != null) {

            EmergencyEntity cached = MyApplication.getInstance(this).getEmergencyCache().findById(emergencyId);

            if (cached == null) return null;

            try {
                emergencyEntity = (EmergencyEntity) cached.clone();
            }

            catch (CloneNotSupportedException e) {
                e.printStackTrace();

                return null;
            }
        }

        // 状态值为状态下拉框位置减一
        emergencyEntity.setStatus(String.valueOf(statusSpinner.getSelectedItemPosition() - 1));

        // Level and type store the raw position, e.g. 一般 at position 4 is saved as "4".
        emergencyEntity.setLevel(String.valueOf(levelSpinner.getSelectedItemPosition()));

        emergencyEntity.setType(String.valueOf(typeSpinner.getSelectedItemPosition()));

        emergencyEntity.setTitle(titleEdit.getText().toString());

        emergencyEntity.setContent(contentEdit.getText().toString());

        // With no new place, an edited event keeps the place from its clone.
        if (location != null)
            emergencyEntity.setHappen_location(JSON.toJSONString(location));

        // Reporter data is set only for new events; the reporter's location is the current fix,
        // separate from the event's place.
        if (emergencyId == null) {

            if (locationProvider.getLocation() != null)
                emergencyEntity.setReporter_location(JSON.toJSONString(LocationConverter.toLocationMeta(LocationConverter.fromAMapLocation(locationProvider.getLocation()))));

            emergencyEntity.setReporter(user.getUser_name());

            emergencyEntity.setReporter_phone(phoneEdit.getText().toString());
        }

        return emergencyEntity;
    }

    private void readIntentExtras() {

        user = MyApplication.getInstance(this).getCurrentUser();

        // An absent extra gives null, which puts the page in new-event mode.
        emergencyId = getIntent().getStringExtra("__emer_id__");

        // 是否是用于上报用途的标识
        forReport = getIntent().getBooleanExtra("__for_report__", false);
    }

    private void bindListeners() {
        mapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmerEditActivity.this, GetLocationActivity.class);

                // Request code 1 is the one onActivityResult checks for a map pick.
                startActivityForResult(intent, 1);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void requestLocationPermission() {

        // The first observer runs on grant and starts fixes, which reach fillLocation; the second
        // runs on denial with the list of denied permissions as its argument.
        PermissionHelper.requestLocationPermission(this, new Observer() {
            @Override
            public void update(Observable o, Object arg) {

                locationProvider.startLocation();
            }
        }, new Observer() {
            @Override
            public void update(Observable o, Object arg) {

                List<String> permission = (List<String>) arg;

                // The denial message tells why the place stays empty.
                WidgetUtils.showToast(EmerEditActivity.this, MessageFormat.format(EmerEditActivity.this.getResString(R.string.rb_permission_setting_content)

                        , AppUtils.getAppName(EmerEditActivity.this)

                        , permission), WidgetUtils.ToastType.WARN);

            }
        });
    }

    private void initViews() {

        customTitleBarResId = R.id.report_emer_title_bar;

        setContentView(R.layout.activity_report_emer);

        setTitle("应急报警");

        statusSpinner = (Spinner) findViewById(R.id.report_emer_form_status_spinner);

        typeSpinner = (Spinner) findViewById(R.id.report_emer_form_type_spinner);

        levelSpinner = (Spinner) findViewById(R.id.report_emer_form_level_spinner);

        titleEdit = (EditText) findViewById(R.id.report_emer_form_title_ET);

        contentEdit = (EditText) findViewById(R.id.report_emer_form_content_ET);

        addressEdit = (EditText) findViewById(R.id.report_emer_form_addr_ET);

        phoneEdit = (EditText) findViewById(R.id.report_emer_form_phone_ET);

        mapImageView = (ImageView) findViewById(R.id.report_emer_form_goto_map_IV);

        submitButton = (Button) findViewById(R.id.report_emer_form_submit_Btn);

        // Both fields are filled only by code: the address from a location, the phone from the
        // user or the cached event.
        addressEdit.setEnabled(false);
        phoneEdit.setEnabled(false);

        statusAdapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item_sparse);
        typeAdapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item_sparse);
        levelAdapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item_sparse);

        statusSpinner.setAdapter(statusAdapter);
        typeSpinner.setAdapter(typeAdapter);
        levelSpinner.setAdapter(levelAdapter);

        // The item order defines the codes buildEntity saves and populateForm reads back, so
        // reordering changes the meaning of stored values.
        statusAdapter.addAll("无效", "待确认", "发生中", "救援中", "善后中", "已结束");
        typeAdapter.addAll("其他", "自然灾害", "事故灾难", "公共卫生事件", "社会安全");
        levelAdapter.addAll("待定", "特别重大", "重大", "较大", "一般");

        // Each fix triggers fillLocation; location errors are ignored.
        locationProvider = new LocationFetcher(this, false) {
            @Override
            protected void onLocationReceived() {
                fillLocation();
            }

            @Override
            protected void onLocationError(String error) {

            }
        };

        if (emergencyId != null) {
            EmergencyEntity emergencyEntity = MyApplication.getInstance(this).getEmergencyCache().findById(emergencyId);

            if (emergencyEntity != null) {
                try {
                    // The stored place is JSON; if parsing throws, the raw text is shown, and if
                    // it yields null the address stays empty.
                    location = JSON.parseObject(emergencyEntity.getHappen_location(), LocationMeta.class);

                    if (location != null)
                        addressEdit.setText(location.getLocationTitle());
                }

                catch (Exception e) {

                    addressEdit.setText(emergencyEntity.getHappen_location());
                }
            }
        }
    }

    /**
     * Runs once from onCreate, so returning from the map picker or another screen keeps unsaved
     * edits to title, content and spinners.
     */
    private void populateForm() {
        // 此处有两个参数决定状态：标题文案 和 状态、等级是否可修改

        if (emergencyId != null) {
            EmergencyEntity emergencyEntity = MyApplication.getInstance(this).getEmergencyCache().findById(emergencyId);

            if (emergencyEntity != null) {
                // Stored status "2" selects position 3 (救援中); a non-numeric value makes parseInt
                // throw.
                statusSpinner.setSelection(Integer.parseInt(emergencyEntity.getStatus()) + 1);

                typeSpinner.setSelection(Integer.parseInt(emergencyEntity.getType()));

                levelSpinner.setSelection(Integer.parseInt(emergencyEntity.getLevel()));

                titleEdit.setText(emergencyEntity.getTitle());

                contentEdit.setText(emergencyEntity.getContent());

                if (location != null)
                    addressEdit.setText(location.getLocationTitle());

                phoneEdit.setText(emergencyEntity.getReporter_phone());
            }
        }

        // 新事件
        else {
            // Position 1 (待确认), which buildEntity saves as status "0".
            statusSpinner.setSelection(1);

            typeSpinner.setSelection(0);

            levelSpinner.setSelection(0);

            if (location != null)
                addressEdit.setText(location.getLocationTitle());

            phoneEdit.setText(user.getUser_phone());
        }

        String title = null;

        boolean editable;

        // 1.用户类型大于 1  2.事件主键不为空（也就是不是新建事件）  3.forReport为假
        // 则可审核事件，状态、等级可修改
        // 否则直接显示即可
        if (Integer.parseInt(user.getUserType()) > 1 && emergencyId != null && !forReport) {

            editable = true;

            title = "审核事件";
        }

        else {
            editable = false;

            title = "应急报警";
        }

        // Only status and level follow this flag; type and the text fields are not changed here.
        statusSpinner.setEnabled(editable);

        levelSpinner.setEnabled(editable);

        setTitle(title);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result from the map picker is handled; a cancelled pick changes
        // nothing.
        if (resultCode == RESULT_OK && requestCode == 1) {

            if (data != null) {

                // The new place is only stored here; onResume shows it.
                LocationMeta pickedLocation = (LocationMeta) data.getSerializableExtra("selected_location");

                if (pickedLocation != null) {
                    Log.d("应急报警地图选址", "-> " + pickedLocation.getLocationTitle() + " ," + pickedLocation.getLocationContent() + " ,经度：" + pickedLocation.getLongitude() + "，纬度：" + pickedLocation.getLatitude() + ", 图片：" + pickedLocation.getPrewviewImgFileName());

                    // Sets only the field; the address text is updated when onResume runs next.
                    location = pickedLocation;
                }

                else {

                    // A successful result without a location leaves the previous place in use.
                    WidgetUtils.showMessageDialog(this, getResString(R.string.general_prompt), "未选择位置");
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: initViews, buildEntity and populateForm read emergencyId and user.
        readIntentExtras();

        // Creates locationProvider, which the permission callback uses, and loads the stored place
        // that populateForm shows.
        initViews();

        bindListeners();

        requestLocationPermission();

        populateForm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Fixes are stopped before the fetcher is destroyed.
        locationProvider.stopLocation();

        locationProvider.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The form keeps what the user typed; only the place picked on the map is shown again.
        if (location != null)
            addressEdit.setText(location.getLocationTitle());
    }


    /**
     * Reads the outer emergency field and, for a new event, writes back its id.
     */
    public class SaveEmergencyTask extends AsyncTask<Object, Integer, DataFromServer> {

        private final String logTag = SaveEmergencyTask.class.getSimpleName();

        private Context context = null;

        /**
         * Set in doInBackground and read in onPostExecute.
         */
        private boolean isNew;

        public SaveEmergencyTask(Context context) {
            this.context = context;
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {

            // New versus update depends on the entity's own id, which an edited event carries from
            // its clone.
            isNew = com.selsatec.epc.common.util.TextUtil.isEmpty(emergency.getId());

            return isNew ? EmergencyRemote.submitNewEmergency(emergency) : EmergencyRemote.submitEmergencyUpdate(emergency);

        }

        @Override
        protected void onPostExecute(DataFromServer dataFromServer) {

            // Success needs a response, its success flag and a return value, which must also parse
            // into an event below.
            boolean success = dataFromServer != null && dataFromServer.isSuccess() && dataFromServer.getReturnValue() != null;

            if (success) {
                String response = (String) dataFromServer.getReturnValue();

                Log.d(logTag, "应急事件" + (isNew ? "添加" : "修改") + "，返回信息：" + response);

                EmergencyEntity emer = null;

                try {
                    // A parse failure leaves emer null, which counts as a failed save.
                    emer = new Gson().fromJson(response, EmergencyEntity.class);
                } catch (Exception e) {

                }

                success = emer != null;

                if (success) {
                    if (isNew) {
                        MyApplication.getInstance(context).getEmergencyCache().add(emer);

                        // Stored so the result extra carries the new event's id.
                        emergencyId = emer.getId();
                    } else {
                        MyApplication.getInstance(context).getEmergencyCache().updateEmergency(emer);
                    }
                }
            }

            if (success) {
                WidgetUtils.showToast(context, "保存成功", Toast.LENGTH_LONG, WidgetUtils.ToastType.INFO);

                Intent intent = new Intent();
                // The caller receives the saved event's id under "emergency_id".
                intent.putExtra("emergency_id", emergencyId);
                setResult(RESULT_OK, intent);

                EmerEditActivity.this.finish();

            } else {
                WidgetUtils.showToast(context, "保存失败", Toast.LENGTH_LONG, WidgetUtils.ToastType.ERROR);

                // Re-enabled only on failure; onPreExecute disabled it so a save in progress
                // cannot be sent twice.
                submitButton.setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            submitButton.setEnabled(false);
        }
    }
}
