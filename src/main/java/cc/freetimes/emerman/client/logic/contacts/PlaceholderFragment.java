/*
 * Shows one page of the rescue contact list, chosen by the index passed to newInstance. onCreate
 * copies the index from the arguments into a ViewModel scoped to this fragment, and onCreateView
 * observes it. On each value the page fetches the matching worker category from the application's
 * roster cache, hands its list to a ContactsListAdapter and refreshes the ListView.
 */
package cc.freetimes.emerman.client.logic.contacts;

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
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.selsatec.android.ArrayListObservable;

/**
 * A page fragment showing one group of rescue contacts.
 */
public class PlaceholderFragment extends Fragment {

    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private PageViewModel viewModel;

    /**
     * Last category fetched; it keeps its value across observer calls.
     */
    private ArrayListObservable<SocialWorkerEntity> contacts = null;


    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        // Arguments survive fragment re-creation, so the page index does too.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(PageViewModel.class);
        // Without arguments the page falls back to index 0.
        int index = 0;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        viewModel.setPageIndex(index);

    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rescue_contacts, container, false);
        // Headers are off and both callbacks are empty, so rows show no letter tags and nothing
        // happens on a tap.
        ContactsListAdapter adapter = new ContactsListAdapter(getActivity(), false) {
            @Override
            protected void onDataUpdated() {

            }

            @Override
            protected void onItemClicked(SocialWorkerEntity entity) {

            }
        };
        ListView listView = root.findViewById(R.id.rescue_contacts_listView);
        // The observer is bound to the view lifecycle, so it goes when the page's view is destroyed.
        viewModel.getPageIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer pageIndex) {
                System.out.println("onChaged-ppp:" + pageIndex);
                // Only 0, 1 and 2 pick a category, matching the three pages SectionsPagerAdapter
                // creates.
                if (pageIndex == 0) {
                    contacts = MyApplication.getInstance().getRosterCache().getCategory0Workers(true);
                } else if (pageIndex == 1) {
                    contacts = MyApplication.getInstance().getRosterCache().getCategory1Workers(true);
                } else if (pageIndex == 2) {
                    contacts = MyApplication.getInstance().getRosterCache().getCategory2Workers(true);
                }
                // The adapter is attached again on each change, then told to refresh so the
                // ListView draws the new list.
                adapter.setDataList(contacts.getDataList());
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

        return root;
    }
}
