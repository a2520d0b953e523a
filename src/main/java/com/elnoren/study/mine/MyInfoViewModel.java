/*
 * State of the signed-in user's own profile page: the home background URL, the profile, the
 * flower record, the follow/fans counts, the praise count and the pages of the user's posts.
 * The counts and the flower record are asked for when the model is made.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.core.library.network.ApiResult;
import app.mine.info.HomeBackgroundPrefs;
import app.study.profile.mine.MineRepository;

/**
 * Each MediatorLiveData is fed by load from a repository request and exposed read-only through its
 * getter. The post pages are returned directly to the caller, which also keeps the paging index up
 * to date through the two setters.
 */
public class MyInfoViewModel extends AndroidViewModel {
    private final MineRepository repository = new MineRepository();
    private final MutableLiveData<String> backgroundUrl = new MutableLiveData<>();
    private final MediatorLiveData<UserProfile> userProfile = new MediatorLiveData<>();
    private final MediatorLiveData<UserFlower> userFlower = new MediatorLiveData<>();
    private final MediatorLiveData<UserStatistic> userStatistic = new MediatorLiveData<>();
    private final MediatorLiveData<StatisticCount> statisticCount = new MediatorLiveData<>();
    /**
     * This class never adds to the list; the screen fills it and keeps it here across page loads.
     */
    private final List<DynamicDataInfo> dataList = new ArrayList<>();
    /**
     * Sent as -1 on the first loadDynamicList call, until the caller sets it from a page.
     */
    private long indexUpdateTime = -1;
    private int indexId;

    public MyInfoViewModel(@NonNull Application application) {
        super(application);
        // account() must return a signed-in account here, because its puid is read at once. The
        // background URL is read from prefs synchronously before the three requests start.
        backgroundUrl.setValue(HomeBackgroundPrefs.getHomeBackgroundUrl(application, account().getPuid()));
        loadStatistic();
        loadStatisticCount();
        loadUserFlower();
    }

    /**
     * Read fresh on every call, so each request uses whichever account is current at that moment.
     */
    private static Account account() {
        return AccountManager.getInstance().getAccount();
    }

    /** Adds source to target until it stops loading; successful payloads go through mapper. */
    private <T, R> void load(final MediatorLiveData<R> target, final LiveData<ApiResult<T>> source,
            final Mapper<T, R> mapper) {
        // A MediatorLiveData observes its sources only while it has active observers, so a
        // request's result reaches target only while the screen observes it.
        target.addSource(source, new Observer<ApiResult<T>>() {
            @Override
            public void onChanged(@Nullable ApiResult<T> result) {
                // The source is dropped on the first result that is no longer loading, whether it
                // succeeded or failed, so a later reload can add a new source to the same target.
                if (!result.isLoading()) {
                    target.removeSource(source);
                }
                // A failure or null data leaves the target's previous value in place, so a failed
                // refresh keeps the old counts on screen.
                if (result.isSuccess() && result.data != null) {
                    R value = mapper.map(result.data);
                    // A mapper returning null means there is no usable value, which also keeps the
                    // old value.
                    if (value != null) {
                        target.setValue(value);
                    }
                }
            }
        });
    }

    private interface Mapper<T, R> {
        R map(T data);
    }

    public void loadUserProfile() {
        Account account = account();
        // The signed-in puid is passed for both puid arguments, since this page shows the user's
        // own profile.
        load(userProfile, repository.getUserProfile(account.getPuid(), account.getPuid(), account.getUid()),
                new Mapper<TMsg<UserProfile>, UserProfile>() {
                    @Override
                    public UserProfile map(TMsg<UserProfile> data) {
                        // Only result 1 counts as success; any other code maps to null, and the
                        // profile keeps its current value.
                        return data.getResult() == 1 ? data.getMsg() : null;
                    }
                });
    }

    private void loadStatistic() {
        load(userStatistic, repository.getUserStatistic(account().getPuid()),
                new Mapper<UserStatistic, UserStatistic>() {
                    @Override
                    public UserStatistic map(UserStatistic data) {
                        // The payload is used as it is, with no result code to check.
                        return data;
                    }
                });
    }

    private void loadStatisticCount() {
        String puid = account().getPuid();
        load(statisticCount, repository.getStatisticCount(puid, puid),
                new Mapper<TData<StatisticCount>, StatisticCount>() {
                    @Override
                    public StatisticCount map(TData<StatisticCount> data) {
                        // As with the profile, only result 1 gives a value.
                        return data.getResult() == 1 ? data.getData() : null;
                    }
                });
    }

    private void loadUserFlower() {
        String puid = account().getPuid();
        load(userFlower, repository.getUserFlower(puid, puid),
                new Mapper<TDataList<UserFlower>, UserFlower>() {
                    @Override
                    public UserFlower map(TDataList<UserFlower> data) {
                        // A record needs result 1 and a non-empty list; a list of three records
                        // shows only the first.
                        if (data.getResult() != 1 || data.getData() == null
                                || data.getData().getList() == null || data.getData().getList().isEmpty()) {
                            return null;
                        }
                        return data.getData().getList().get(0);
                    }
                });
    }

    /** The next page of the user's posts, after the index that the last page gave. */
    public LiveData<ApiResult<TDataDynamicList<DynamicDataInfo>>> loadDynamicList() {
        String puid = account().getPuid();
        // Unlike the other requests, this one does not go through load; the caller observes it.
        // After each page, the caller must call setIndexUpdateTime and setIndexId, otherwise the
        // next call asks for the same page again.
        return repository.getDynamicList(puid, puid, 1, 0, 720, indexUpdateTime, indexId, 20);
    }

    public DeptDesc findDeptDesc(String fid, List<DeptDesc> descList) {
        // Scans in order and returns the first match; Objects.equals lets a null fid match a desc
        // with a null fid. descList must not be null, and the result is null when nothing matches.
        for (DeptDesc desc : descList) {
            if (Objects.equals(desc.getFid(), fid)) {
                return desc;
            }
        }
        return null;
    }

    /** The follow lists may change the counts: they are asked for again. */
    public void onOpenFollowList() {
        // The earlier source has already been removed once it finished, so this adds a new request
        // to the same userStatistic mediator.
        loadStatistic();
    }

    public void onOpenPraiseList() {
        // Asks for the praise total again through the same load path as at construction.
        loadStatisticCount();
    }

    /** The notebook that a new note goes into: the user's root notebook. */
    public LiveData<NoteBook> loadNoteBook(LifecycleOwner owner) {
        // No request is made: the value is set at once, so an observer receives the empty NoteBook
        // as soon as it becomes active.
        MutableLiveData<NoteBook> noteBook = new MutableLiveData<>();
        noteBook.setValue(new NoteBook());
        return noteBook;
    }

    public MutableLiveData<String> getBackgroundUrl() {
        // Returned as MutableLiveData so that the screen can post a new background URL itself.
        return backgroundUrl;
    }

    public LiveData<UserProfile> getUserProfile() {
        return userProfile;
    }

    public LiveData<UserFlower> getUserFlower() {
        return userFlower;
    }

    public LiveData<UserStatistic> getUserStatistic() {
        return userStatistic;
    }

    public LiveData<StatisticCount> getStatisticCount() {
        return statisticCount;
    }

    public List<DynamicDataInfo> getDataList() {
        return dataList;
    }

    public void setIndexUpdateTime(long indexUpdateTime) {
        this.indexUpdateTime = indexUpdateTime;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }
}
