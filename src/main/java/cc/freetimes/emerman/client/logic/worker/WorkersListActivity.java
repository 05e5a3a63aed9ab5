/*
 * Lists the cached social workers with a letter side bar and a keyword search box; tapping a row
 * opens WorkerInfoActivity for that worker. initViews builds the widgets and an adapter over empty
 * lists. queryData wraps the worker cache's list in a successful DataFromServer, and refreshToView
 * casts its argument to that list type and adopts it as workers. refreshWorkers sorts workers,
 * rebuilds the side-bar letters and replays the search text. The search watcher rebuilds
 * filteredWorkers from workers and points the adapter at it. onResume calls refreshWorkers again
 * whenever the page returns to the front. Touches outside the focused text box hide the keyboard.
 */
package cc.freetimes.emerman.client.logic.worker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import cc.freetimes.common.SortAndSearch.SocialWorkerComparator;
import cc.freetimes.common.SortAndSearch.PinyinConverter;
import cc.freetimes.common.SortAndSearch.SearchEditText;
import cc.freetimes.common.SortAndSearch.WaveSideBarView;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.cache.SocialWorkerCache;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.amap.api.maps.model.LatLng;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.epc.common.util.TextUtil;
import com.selsatec.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 人员列表界面，支持字母索引和关键字搜索。
 */
public class WorkersListActivity extends DataLoadableActivity
{
    /**
     * When true, refreshWorkers sorts the shared workers list in place with SocialWorkerComparator before
     * the index is built.
     */
    private boolean sortByName;
    /**
     * Used only when sortByName is set; it orders workers before the side-bar letters are built.
     */
    private SocialWorkerComparator sorter;

    private ListView listView;
    private WaveSideBarView sideBar;
    private SearchEditText searchInput;

    /**
     * Shown only when the whole list is empty, as decided in the adapter's onDataChanged.
     */
    private ViewGroup emptyView = null;

    /** 添加人员的浮动菜单 */
    private FloatMenu floatMenu = null;

    /** 存储全部人员 */
    private ArrayListObservable<SocialWorkerEntity> workers = null;

    /** 存储过滤后的人员 */
    private ArrayListObservable<SocialWorkerEntity> filteredWorkers = null;

    // 人员列表适配器
    private WorkerListAdapter adapter;

    // 人员列表的观察者
    private Observer workersObserver = null;

    /**
     * The last EditText found focused on a touch-down. hideKeyboard uses its window token.
     */
    EditText focusedInput = null;

    // 设置添加人员的浮动菜单
    private void setupAddMenu()
    {
        // Each menu item is identified by the code set with setId(); the click handler compares getId()
        // against it, and 1 opens an empty WorkerInfoActivity to add a worker.
        final ArrayList<MenuItem> items = new ArrayList<>();
        MenuItem item = new MenuItem();
        item.setItem("添加人员");
        item.setItemResId(R.drawable.badge_worker_add);
        item.setId(1);
        items.add(item);
        // Anchored to the title bar's right button, which opens it on click. onResume makes that
        // button visible only for users above level 0.
        floatMenu = new FloatMenu
                (this, getCustomTitleBar().getRightGeneralButton());
        floatMenu.items(items);
        floatMenu.setTextColor(Color.GRAY);
        floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                // The click position indexes the same items list that was given to the menu.
                MenuItem item = items.get(position);
                if (item != null &&
                        item.getId() == 1)
                {
                    // No worker id extra is added, so WorkerInfoActivity starts in add mode.
                    Intent intent = new Intent(WorkersListActivity.this,
                            WorkerInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sorts, rebuilds the side-bar letters from the sorted list, then runs the search in the box
     * again, which rebuilds filteredWorkers from the whole list.
     */
    private void refreshWorkers()
    {
        if (sortByName)
            Collections.sort(workers.getDataList(), sorter);

        // The letters come from the already-sorted list, so the side bar's order matches the rows.
        // onLetterChange maps each letter back to an adapter position.
        List<String> letters = SocialWorkerCache.buildSortIndex(workers.getDataList());
        sideBar.setLetters(letters);
        sideBar.requestLayout();

        // Setting the box to its own text fires afterTextChanged, which reruns the filter against
        // the current workers. setText moves the cursor to the start, so the next call puts it
        // back at the end.
        searchInput.setText(searchInput.getText());
        searchInput.setSelection(searchInput.length());
    }

    @Override
    protected void initViews(android.os.Bundle savedInstanceState)
    {
        customTitleBarResId = R.id.workers_list_view_titleBar;
        setContentView(R.layout.workers_list_view);
        setTitle(R.string.woker);

        // 左侧按钮用作地图入口
        getCustomTitleBar().setLeftBackButtonVisible(true);
        getCustomTitleBar().getLeftGeneralButton().setVisibility(View.VISIBLE);
        getCustomTitleBar().getLeftGeneralButton().setText("");
        getCustomTitleBar().getLeftGeneralButton().setBackgroundResource(R.drawable.head_right2_map_btn);

        emptyView = (ViewGroup) findViewById(R.id.workers_list_view_noWorkerLL);

        final ViewGroup contentMainFL = (ViewGroup) findViewById(R.id.workers_list_listView_contentMainFL);

        listView = (ListView) findViewById(R.id.workers_list_listView);
        searchInput = (SearchEditText) findViewById(R.id.main_search);
        sideBar = (WaveSideBarView) findViewById(R.id.side_view);

        sortByName = true;
        sorter = new SocialWorkerComparator();

        // Empty lists give the adapter data to bind until refreshToView supplies the cached list.
        if (filteredWorkers == null)
            filteredWorkers = new ArrayListObservable<SocialWorkerEntity>();
        if (workers == null)
            workers = new ArrayListObservable<SocialWorkerEntity>();

        adapter = new WorkerListAdapter
                (this, true, workers)
        {
            @Override
            protected void onItemClick(SocialWorkerEntity worker)
            {
                // Passes the worker id under the same extra key that WorkerInfoActivity.readIntent
                // reads, which opens the record in view mode.
                Intent intent = new Intent(
                        WorkersListActivity.this, WorkerInfoActivity.class);
                intent.putExtra(
                        "__worker_id__", worker.getId());
                startActivity(intent);
            }

            @Override
            protected float distanceTo(LatLng latLng)
            {
                return -1;
            }

            @Override
            protected void onDataChanged()
            {
                // The empty view appears only when both the shown list and
                // the whole list are empty, so an empty search result alone keeps
                // the list visible.
                if (this.getDataList().size() <= 0 && workers.getDataList().size() <= 0)
                {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                else
                {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        };
        listView.setAdapter(adapter);

        setupAddMenu();
    }

    @Override
    protected void initListeners()
    {
        // 浮动菜单
        getCustomTitleBar().getRightGeneralButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                floatMenu.show();
            }
        });
        getCustomTitleBar().getLeftGeneralButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(
                        WorkersListActivity.this, WorkersMapActivity.class);
                startActivity(intent);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Rebuilds filteredWorkers from the whole list on every edit. A worker matches
                // when the query is found in the name, skill, town or formatted address, either as
                // typed or inside the lowercased pinyin. Sex matches either by its pinyin or by
                // exactly equal text. An empty query matches every worker, because contains("") is
                // always true. Typing 男 therefore lists every worker whose sex is "1".
                filteredWorkers.clear();
                for (SocialWorkerEntity item : workers.getDataList())
                {
                    String nameSpell = PinyinConverter
                            .toPinyin(item.getName());
                    String skill = item.getSkill() != null ? item.getSkill() : "";
                    String skillSpell = PinyinConverter.toPinyin(skill);
                    String address = item.getFormat_addr() != null ? item.getFormat_addr() : "";
                    String addressSpell = PinyinConverter.toPinyin(address);
                    // Any value other than "1", null included, counts as female.
                    String sex = "1".equals(item.getSex()) ? "男" : "女";
                    String sexSpell = PinyinConverter.toPinyin(sex);
                    String town = item.getTown() != null ? item.getTown() : "";
                    String townSpell = PinyinConverter.toPinyin(town);
                    if (nameSpell
                            .toLowerCase()
                            .contains(
                                    s.toString().toLowerCase())
                            || item
                            .getName()
                            .contains(
                                    s.toString())
                            || skillSpell.toLowerCase().contains(s
                            .toString()
                            .toLowerCase())
                            || skill.contains(s
                            .toString())
                            || sexSpell.toLowerCase().contains(s
                            .toString()
                            .toLowerCase())
                            || sex.equals(s
                            .toString())
                            || townSpell.toLowerCase().contains(s
                            .toString()
                            .toLowerCase())
                            || town.contains(s
                            .toString())
                            || addressSpell.toLowerCase().contains(s
                            .toString()
                            .toLowerCase())
                            || address.contains(s
                            .toString()))
                    {
                        filteredWorkers.add(item);
                    }
                }
                // From the first search on, the adapter shows filteredWorkers instead of workers,
                // until refreshToView points it back at the whole list.
                adapter.setDataList(filteredWorkers.getDataList());
                adapter.notifyDataSetChanged();
            }
        });

        sideBar.setOnTouchLetterChangeListener(new WaveSideBarView.OnTouchLetterChangeListener()
        {
            @Override
            public void onLetterChange(String letter)
            {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1)
                    listView.setSelection(position);
            }
        });
    }

    /***
     * 获取人员列表数据
     */
    @Override
    protected DataFromServer queryData(String... args)
    {
        // Reads only from the worker cache. The list is placed as the return value of a result
        // marked successful.
        final MyApplication app = MyApplication.getInstance(this);
        DataFromServer result = new DataFromServer();
        result.setSuccess(true);
        result.setReturnValue(app.getWorkerCache().getWorkers(this, false));
        return result;
    }

    @Override
    protected void refreshToView(Object retObject)
    {
        // Replaces the empty list made in initViews. refreshWorkers must run after this, so that
        // the sort, the letters and the search all see the new data.
        workers = (ArrayListObservable<SocialWorkerEntity>) retObject;

        refreshWorkers();

        // Each change the cache list reports through its observer only redraws the adapter; it
        // does not re-sort or re-filter.
        workersObserver = new Observer()
        {

            @Override
            public void update(Observable observable, Object data)
            {
                adapter.notifyDataSetChanged();
            }
        };
        workers.registerObserver(workersObserver);
        adapter.setDataList(workers.getDataList());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The null check covers pages closed before refreshToView ever created an observer.
        if (workersObserver != null)
            workers.unregisterObserver(workersObserver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        reloadOnResume = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 显示add按钮
        UserElementEntity entity = MyApplication.getInstance(this).getCurrentUser();
        if (entity != null)
        {
            // The level defaults to 0 when it cannot be parsed, which keeps the add button hidden.
            int userType = TextUtil.getIntValue(entity.getUserType(), 0);
            if (userType > 0)
            {
                getCustomTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
                getCustomTitleBar().getRightGeneralButton().setText("");
                getCustomTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.head_right_plus_btn);
            }
        }

        // Re-sorts, rebuilds the letters and reruns the search over whatever workers now holds.
        // This picks up changes made after returning from WorkerInfoActivity.
        refreshWorkers();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断点击位置是否在当前获得焦点的EditText之外
     */
    public boolean isOutsideEditText(View view, MotionEvent event)
    {
        // Records the view as focusedInput and tests the touch point against the view's window
        // rectangle. Points exactly on an edge count as outside. For example, with left 0 and
        // width 100, x = 100 is outside. A null view or any non-EditText returns false.
        if ((view instanceof EditText))
        {
            focusedInput = (EditText) view;
            int[] loc = {0, 0};
            view.getLocationInWindow(loc);
            int left = loc[0];
            int top = loc[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            return event.getX() <= left ||
                    event.getX() >= right ||
                    event.getY() <= top ||
                    event.getY() >= bottom;
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Only touch-down is checked. The keyboard is hidden and focus cleared, and the event is
        // still dispatched normally, so the tap also reaches its target.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            View view = getCurrentFocus();
            if (isOutsideEditText(view, event))
            {
                InputMethodManager manager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                if (manager != null)
                {
                    hideKeyboard();
                    if (focusedInput != null)
                        focusedInput.clearFocus();
                }
            }

            return super.dispatchTouchEvent(event);
        }

        // All other actions go to the window first and fall back to the activity's onTouchEvent.
        if (getWindow().superDispatchTouchEvent(event))
            return true;
        return onTouchEvent(event);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard()
    {
        // Relies on focusedInput being non-null. dispatchTouchEvent calls this only after
        // isOutsideEditText returned true, which also set focusedInput.
        InputMethodManager manager = (InputMethodManager)
                focusedInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive())
        {
            manager.hideSoftInputFromWindow(
                    focusedInput.getApplicationWindowToken(), 0);
        }
    }

}
