/*
 * Shows one goods record in a form and lets permitted users edit and save it. onCreate runs
 * readIntent, which derives userType, isContact and sameDepartment from the current user and the
 * cached record. It then runs initViews, which sets the button and field states and fills the
 * form, and finally bindListeners. The bottom button switches from view to edit mode or closes the
 * screen; in edit mode it calls save, which checks the fields, builds currentGoods with
 * buildGoodsFromForm and runs SaveGoodsTask. That task submits the record, writes the server's
 * copy into the goods cache and returns the form to view mode.
 */
package cc.freetimes.emerman.client.logic.goods;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import common.util.text.mask.AssetUtil;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;

public class GoodsInfoActivity extends ActivityRoot{

	EditText typeEdit, ownerEdit, modelEdit;
	Spinner townSpinner;
	ArrayAdapter<String> townAdapter;
	EditText nameEdit, contactNameEdit, contactPhoneEdit, 
	addrEdit, formatAddrEdit, noteEdit;
	
	Spinner statusSpinner;
	TextView bottomButton;
	
	// 当前的Activity对应的物资标识
	String goodsId;
	/**
	 * True while the form is editable; readIntent sets it at start only for a new record (no
	 * goodsId), the bottom button turns it on, and a successful save turns it off.
	 */
	boolean editing = false;
	UserElementEntity currentUser;
	/**
	 * User type from the current user, defaulting to 0; type 1 may edit only records whose town
	 * equals the user's department, and types above 1 may edit any record.
	 */
	int userType = 0;
	/**
	 * True when the user's department is not blank and equals the record's town.
	 */
	boolean sameDepartment = false;
	/**
	 * True when the current user's phone equals the record's contact phone, which allows editing
	 * whatever the user type.
	 */
	boolean isContact = false;
	/**
	 * Read from the "__for_join__" extra; when set, readIntent resets userType to 0, and fillForm
	 * and updateFieldsEnabled treat the status and town fields differently.
	 */
	boolean forJoin = false;
	
	// 保存更改的物资对象
	GoodsEntity currentGoods = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// readIntent must run before initViews, because initViews reads the permission flags it
		// sets, and initViews must run before bindListeners, which needs bottomButton.
		readIntent();
		initViews();
		bindListeners();
	}

	protected void readIntent() {
		Intent intent = getIntent();
		goodsId = intent.getStringExtra("__goods_id__");
		forJoin = intent.getBooleanExtra("__for_join__", false);

		currentUser = MyApplication.getInstance(this).getCurrentUser();
		if (currentUser != null) {
			userType = com.selsatec.epc.common.util.TextUtil.getIntValue(
					currentUser.getUserType(),
					0);
			// With forJoin set the user is handled as type 0, so only being the record's contact
			// allows editing.
			if(forJoin) userType = 0;
			// 可编辑的基础条件
			if (goodsId != null) {
				// 不是第一次创建的物资
				GoodsEntity myGoods = MyApplication.getInstance(this)
						.getGoodsCache().findById(goodsId);
				// An id missing from the cache leaves isContact, sameDepartment and editing false,
				// so the screen opens read-only.
				if(myGoods == null) return;
				this.isContact = currentUser.getUser_phone()
						.equals(myGoods.getContact_phone());
				String town = myGoods.getTown();
				// 判断部门是否对应
				sameDepartment = !com.selsatec.epc.common.util.TextUtil.isEmpty(
						currentUser.getDepartment(), true) 
						&& currentUser.getDepartment().equals(town);
			} else{ 
				// 是第一次创建的物资
				editing = true;
			}
		}
	}

	protected void bindListeners() {
		bottomButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				if(editing) save();
				else{
					// 有编辑权限直接转编辑模式，否则退出
					if (!isContact && (userType < 1 ||
							(userType == 1
							&& !sameDepartment))) {
						GoodsInfoActivity.this.finish();
					} else {
						editing = true;
						updateBottomButton();
						updateFieldsEnabled();
					}
				}
			}
		});
	}

	private void save() {
		// Checks run in form order and stop at the first failure, so only one field shows an error
		// at a time.
		if(String.valueOf(typeEdit.getText()).trim().length() <= 0){
			typeEdit.setError(
					getResString(R.string.form_item_type_invalid));
			return;
		}
		if(String.valueOf(nameEdit.getText()).trim().length() <= 0){
			nameEdit.setError(
					getResString(R.string.form_item_name_invalid));
			return;
		}
		if(String.valueOf(addrEdit.getText()).trim().length() <= 0){
			addrEdit.setError(
					getResString(R.string.form_item_addr_invalid));
			return;
		}
		if(String.valueOf(contactNameEdit.getText()).trim().length() <= 0){
			contactNameEdit.setError(
					getResString(R.string.form_item_contact_name_invalid));
			return;
		}
		// The phone must be exactly 11 characters after trimming; shorter and longer values are
		// both rejected, and the characters themselves are not checked.
		if(String.valueOf(contactPhoneEdit.getText()).trim().length() != 11){
			contactPhoneEdit.setError(
					getResString(R.string.form_item_phone_invalid));
			return;
		}
		if(String.valueOf(formatAddrEdit.getText()).trim().length() <= 0){
			formatAddrEdit.setError(
					getResString(R.string.form_item_addr_invalid));
			return;
		}

		// 保存到当前的goods变量中
		this.currentGoods = buildGoodsFromForm();
		// null means the cached record could not be found or cloned, and nothing is submitted.
		if(currentGoods == null){
			return ;
		}
		// The task reads currentGoods from this activity, so it must be assigned before execute.
		SaveGoodsTask task = new SaveGoodsTask(GoodsInfoActivity.this);
		task.execute();
	}

	private GoodsEntity buildGoodsFromForm() {
		// For a new record a fresh entity is filled; SaveGoodsTask later decides between create
		// and update from whether this result's id is blank.
		GoodsEntity result = new GoodsEntity();
		// 如果不是新建则拷贝对象
		if(goodsId != null){	
			GoodsEntity cachedGoods = MyApplication.getInstance(this)
					.getGoodsCache().findById(goodsId);
			// A record missing from the provider is not saved.
			if(cachedGoods == null) return null;
			try {
				// Cloning the cached record keeps fields the form does not show, such as the id.
				result = cachedGoods.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}
		// 设置物资表单内容
		result.setType(typeEdit.getText().toString());
		result.setOwner(ownerEdit.getText().toString());
		result.setAmount(modelEdit.getText().toString());
		result.setUnit(noteEdit.getText().toString());
		// The town is the selected spinner text, which is null when the adapter holds no items.
		result.setTown((String)townSpinner.getSelectedItem());
		result.setName(nameEdit.getText().toString());
		result.setContact_name(contactNameEdit.getText().toString());
		result.setContact_phone(contactPhoneEdit.getText().toString());
		result.setAddr(addrEdit.getText().toString());
		result.setFormat_addr(formatAddrEdit.getText().toString());
		//反向码值
		result.setStatus(String.valueOf(
				statusSpinner.getSelectedItemPosition() - 1));
		
		// The status set above is the spinner position minus 1, so position 1 stores "0" and
		// position 2 stores "1"; fillForm adds 1 back when loading.
		return result;
	}

	/**
	 * 根据权限、编辑、保存等条件更新按钮
	 */
	private void updateBottomButton() {
		// 最下面的按钮，根据权限更改
		if ((goodsId == null || isContact) 
				|| userType > 1 
				|| (userType == 1
						&& sameDepartment)) {
			// Editing is allowed for a new record, for the record's contact, for any user above
			// type 1 and for a type 1 user in the record's town. Those users get Save while
			// editing and Edit otherwise, and everyone else gets Close.
			if (editing) {
				bottomButton.setText("保存");
				bottomButton.setBackgroundColor(
						getResources().getColor(R.color.safelq_blue));
			} else {
				bottomButton.setText("编辑");
				bottomButton.setBackgroundColor(
						getResources().getColor(R.color.gray));
			}
		} else {
			bottomButton.setText("关闭");
			bottomButton.setBackgroundColor(
					getResources().getColor(R.color.gray));
		}
	}

	protected void initViews() {
		// The two update calls below read only flags and the cache, not field contents, so running
		// them before fillForm is fine.
		setContentView(R.layout.activity_goods_info);
		typeEdit = (EditText)findViewById(R.id.goods_info_type_ET);
		ownerEdit = (EditText)findViewById(R.id.goods_info_owner_ET);
		modelEdit = (EditText)findViewById(R.id.goods_info_model_ET);
		townSpinner = (Spinner)findViewById(R.id.goods_info_town_spinner);
		townAdapter = new ArrayAdapter<String>(this, 
				R.layout.spinner_drop_item);
		townSpinner.setAdapter(townAdapter);
		nameEdit = (EditText)findViewById(R.id.goods_info_name_ET);
		addrEdit = (EditText)findViewById(R.id.goods_info_addr_ET);
		contactNameEdit = (EditText)findViewById(R.id.goods_info_contact_name_ET);
		contactPhoneEdit = (EditText)findViewById(R.id.goods_info_contact_phone_ET);
		noteEdit = (EditText)findViewById(R.id.goods_info_note_ET);
		formatAddrEdit = (EditText)findViewById(R.id.goods_info_format_addr_ET);
		statusSpinner = (Spinner)findViewById(R.id.goods_info_status_spinner);
		
		bottomButton = (TextView)findViewById(R.id.goods_info_bottom_btn_TV);
		updateBottomButton();
		updateFieldsEnabled();
		fillForm();
	}


	/**
	 * 填充表单
	 */
	private void fillForm() {
		// Clearing first lets fillForm run again after a save without duplicating towns.
		townAdapter.clear();
		if(userType < 1){
			townAdapter.addAll(MyApplication.getInstance(this).getDepartmentCache()
					.getDepartmentNames(0, false));
		}else{
			townAdapter.addAll(MyApplication.getInstance(this).getDepartmentCache()
					.getDepartmentNames(-1, false));
			// 部门管理员据自己单位锁定单位展示
			if(userType == 1){
				// Preselects a type 1 user's own department; for an existing record the record's
				// town set below replaces this choice.
				townSpinner.setSelection(townAdapter.getPosition(
						currentUser.getDepartment()));
			}
		}
		if(goodsId != null){
			GoodsEntity currentGoods = MyApplication.getInstance(this)
					.getGoodsCache().findById(goodsId);
			// If the record is no longer in the cache, the fields stay empty and only the town
			// list is filled.
			if(currentGoods == null) return ;
			typeEdit.setText(currentGoods.getType());
			ownerEdit.setText(currentGoods.getOwner());
			modelEdit.setText(currentGoods.getAmount());
			noteEdit.setText(currentGoods.getUnit());
			townSpinner.setSelection(townAdapter.getPosition(
					currentGoods.getTown()));
			nameEdit.setText(currentGoods.getName());
			String personName = currentGoods.getContact_name();
			if(currentUser != null){
				int currentType = com.selsatec.epc.common.util.TextUtil.getIntValue(
						currentUser.getUserType(), 0);
				String department = currentUser.getDepartment();
				String goodsTown = currentGoods.getTown();
				// The contact name is shown masked unless the user is the contact, type 2 or
				// above, or type 1 in the record's town; every view that can be edited shows the
				// real name, so saving keeps it.
				if(!isContact && (currentType < 1 ||
						(currentType == 1 &&
						(department == null || !department.equals(goodsTown))))) {
					personName = AssetUtil.maskName(personName);
				}
			}else{
				// Without a logged-in user the name is always masked.
				personName = AssetUtil.maskName(personName);
			}
			contactNameEdit.setText(personName);
			contactPhoneEdit.setText(currentGoods.getContact_phone());
			addrEdit.setText(currentGoods.getAddr());
			formatAddrEdit.setText(currentGoods.getFormat_addr());
			// The status maps to position status + 1, so "0" selects position 1 and "1" selects
			// position 2; a forJoin screen that is already editing selects position 1 instead.
			if(!forJoin || !editing)
				statusSpinner.setSelection(
						Integer.parseInt(currentGoods.getStatus()) + 1);
			else{
				statusSpinner.setSelection(1);
			}
		}else{
			// New records default to position 2 for users above type 0 and to position 1
			// otherwise, which save stores as "1" and "0".
			if(userType > 0){
				statusSpinner.setSelection(2);
			}else{
				statusSpinner.setSelection(1);
			}
		}
	}
	/**
	 * 根据权限、状态更新字段编辑状态
	 */
	private void updateFieldsEnabled() {
		typeEdit.setEnabled(editing);
		ownerEdit.setEnabled(editing);
		modelEdit.setEnabled(editing);
		// notUsed stays true for a new record and becomes false when the cached record is missing
		// or its status is "1".
		boolean notUsed = true;
		if(goodsId != null){
			GoodsEntity goods = MyApplication.getInstance(this).getGoodsCache().findById(goodsId);
			if(goods == null) notUsed = false;
			else{
				notUsed = !goods.getStatus().equals("1");
			}
		}
		// The town stays locked unless editing and either the user is above type 1 or the screen
		// is forJoin on a record whose status is not "1".
		townSpinner.setEnabled(editing
				&& ((forJoin && notUsed) 
						|| userType > 1));
		nameEdit.setEnabled(editing);
		contactNameEdit.setEnabled(editing);
		contactPhoneEdit.setEnabled(editing);
		addrEdit.setEnabled(editing);
		noteEdit.setEnabled(editing);
		formatAddrEdit.setEnabled(editing);
		// Only users above type 1 or type 1 users in the record's town may change the status; a
		// type 0 contact can edit the other fields but not this one.
		statusSpinner.setEnabled(editing
				&& (userType > 1
				|| (userType == 1
				&& sameDepartment)));
	}
	/**
	 * 字过滤点击事件，不会导致窗体关闭
	 */
	public void contentAreaClick(View v){
		
	}

	/**
	 * 透过窗体空白部分关闭窗体的点击事件响应
	 */
	public void bgClick(View v){
		this.finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		try{
			// The animations are looked up by name at run time, and any exception is only printed,
			// so finishing is not affected.
			this.overridePendingTransition(
					getApplication().getResources().getIdentifier(
							"anim_slide_in_bottom", "anim", 
							getApplication().getPackageName()),
					getApplication().getResources().getIdentifier(
							"anim_slide_out_bottom", "anim", 
							getApplication().getPackageName()));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存数据到服务器并同步回本地
	 */
	public class SaveGoodsTask extends AsyncTask<Object, Integer, DataFromServer>{

		private final String tag = SaveGoodsTask.class.getSimpleName();
		private Context context = null;
		private boolean isNew;

		public SaveGoodsTask(Context context) {
			this.context = context;
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			// isNew is true when the id is blank. The log text and the cache calls below follow
			// that meaning.
			isNew = com.selsatec.epc.common.util.TextUtil.isEmpty(currentGoods.getId());
			if(isNew){	// 是第一次创建还是更新
				return EmergencyRemote.submitNewGoods(currentGoods);
			}else{
				return EmergencyRemote.submitGoodsUpdate(currentGoods);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button stays disabled until onPostExecute, which blocks a second submit while
			// one is running.
			bottomButton.setEnabled(false);
		}

		@Override
		protected void onPostExecute(DataFromServer result) {
			boolean success = false;
			if(result != null && result.isSuccess() && 
					result.getReturnValue() != null){
				// The return value is read as the saved record in JSON; a parse failure or a null
				// result counts as a failed save.
				String retStr = (String)result.getReturnValue();
				Log.d(tag, "物资" + (isNew ? "添加" : "修改") + "，返回信息：" + retStr);
				GoodsEntity newGoods = null;
				try{
					newGoods = new Gson().fromJson(retStr, GoodsEntity.class);
				}catch(Exception e){
					newGoods = null;
				}
				if(newGoods != null){
					success = true;
					if(isNew){
						MyApplication.getInstance(context).getGoodsCache()
							.add(newGoods);
						// Storing the new id puts later permission checks and saves from this
						// screen on the update path.
						goodsId = newGoods.getId();
					}else{
						MyApplication.getInstance(context).getGoodsCache().updateGoods(newGoods);
					}
				}
			}
			if(success){
				WidgetUtils.showToast(context, 
						"保存成功", 
						Toast.LENGTH_LONG, WidgetUtils.ToastType.INFO);
				// editing is cleared before the refresh so that fillForm, the button and the
				// fields all show view mode.
				editing = false;
				// 刷新表单数据
				fillForm();
				updateBottomButton();
				updateFieldsEnabled();
			}else{
				WidgetUtils.showToast(context, 
						"保存失败", 
						Toast.LENGTH_LONG, WidgetUtils.ToastType.ERROR);
			}
			// Re-enabled after both outcomes, so a failed save can be retried.
			bottomButton.setEnabled(true);
		}
		
	}
}
