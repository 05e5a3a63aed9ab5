/*
 * One page of the emergency phone pager, showing the people of one category from the application's
 * social worker cache. newInstance stores the page index in the arguments, onCreate copies it into
 * a fragment-scoped view model, and an observer on that index in onCreateView picks the matching
 * category list and binds it to the list view.
 */
package cc.freetimes.emerman.client.logic.helpphones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.contacts.PageViewModel;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.selsatec.android.ArrayListObservable;

/**
 * 求救电话分页。
 */
public class PhonesFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private PageViewModel pageViewModel;

    private ArrayListObservable<SocialWorkerEntity> contacts = null;

    /**
     * The index travels in the arguments bundle, which Android restores when it recreates the
     * fragment, so the page keeps its category.
     */
    public static PhonesFragment newInstance(int index) {
        PhonesFragment fragment = new PhonesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so each pager page has its own model and its own index.
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);

        // Without arguments the page falls back to index 0, the first category.
        int index = 0;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setPageIndex(index);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_rescue_contacts, container, false);

        // The empty hook means data changes only refresh the rows; false turns off the pinyin
        // section headers.
        final PhonesListAdapter adapter = new PhonesListAdapter(getActivity(), false) {
            @Override
            protected void onDataChanged() {
            }
        };

        final ListView listView = (ListView) root.findViewById(R.id.rescue_contacts_listView);

        // 更新数据
        pageViewModel.getPageIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer pageIndex) {

                // Indexes 0 to 3 match the four pager tabs in page order, e.g. the third tab,
                // position 2, loads getCategory2Workers.
                if (pageIndex == 0) {
                    contacts = MyApplication.getInstance().getSocialWorkerCache().getCategory0Workers(true);
                } else if (1 == pageIndex) {
                    contacts = MyApplication.getInstance().getSocialWorkerCache().getCategory1Workers(true);
                } else if (2 == pageIndex) {
                    contacts = MyApplication.getInstance().getSocialWorkerCache().getCategory2Workers(true);
                } else if (3 == pageIndex) {
                    contacts = MyApplication.getInstance().getSocialWorkerCache().getCategory3Workers(true);
                }

                adapter.setDataList(contacts.getDataList());
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

        return root;
    }
}
