/*
 * Holds one contacts page's index as LiveData, so the fragment that sets it in onCreate is
 * notified once it observes in onCreateView.
 */
package cc.freetimes.emerman.client.logic.contacts;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PageViewModel extends ViewModel {

    private MutableLiveData<Integer> pageIndex = new MutableLiveData<Integer>();

    public LiveData<Integer> getPageIndex(){
        return pageIndex;
    }

    public void setPageIndex(int index){
        this.pageIndex.setValue(index);
    }
}
