/*
 * Holds the state for a person's profile page: the loaded UserProfile plus nickname, signature,
 * classes, statistics, flower, follow state and friend and follower counts, each exposed as a
 * MediatorLiveData for the screen to observe. Most loaders follow one pattern. They ask
 * MineRepository for a LiveData of ApiResult, attach it as a source, detach it once the result
 * stops loading, and post only successful payloads into the matching field. Methods that return a
 * LiveData instead leave handling of the result to the caller. Nearly every loader reads
 * profile.getValue() and dereferences it, so the profile must be set before they run; fid and uid
 * must be set before loadProfile and loadSignature.
 */
package com.elnoren.study.mine;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import app.contacts.sync.cache.PersonCache;
import app.study.profile.mine.MineRepository;
import app.core.library.network.ApiResult;
import app.auth.manager.UserAuthManager;
import app.study.main.chat.share.LoadMoreListener;
import app.study.main.chat.share.PersonSender;
import app.base.callback.LoadCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PersonalInfoViewModel extends AndroidViewModel {

    /**
     * Every network and local-storage call below goes through this one repository instance.
     */
    public MineRepository repository = new MineRepository();
    /**
     * loadProfile does not fill this; the caller sets it, and the other loaders take the viewed
     * person's puid and uid from it.
     */
    public MediatorLiveData<UserProfile> profile = new MediatorLiveData<>();
    public MediatorLiveData<UserUnit> unit = new MediatorLiveData<>();
    public MediatorLiveData<List<UserUnitClass>> unitClasses = new MediatorLiveData<>();
    public MediatorLiveData<String> nickname = new MediatorLiveData<>();
    public MediatorLiveData<UserFlower> flower = new MediatorLiveData<>();
    public MediatorLiveData<Integer> friendCount = new MediatorLiveData<>();
    public MediatorLiveData<Integer> followerCount = new MediatorLiveData<>();
    public MediatorLiveData<UserStatistic> statistic = new MediatorLiveData<>();
    public MediatorLiveData<StatisticCount> statisticCount = new MediatorLiveData<>();
    public MediatorLiveData<AttentionState> attentionState = new MediatorLiveData<>();
    public MediatorLiveData<String> signature = new MediatorLiveData<>();
    /**
     * fid and uid identify the person to load; loadProfile passes both to the repository and
     * loadSignature uses fid.
     */
    public String fid;
    public String uid;
    /**
     * Paging state for loadDynamics; cursor and listType both start at -1 and change only through
     * setCursor and setListType.
     */
    public long cursor = -1;
    /**
     * Kept here for the screen to fill and read; nothing in this class adds to it.
     */
    public List<DynamicDataInfo> dynamics = new ArrayList<>();
    public int listType = -1;
    /**
     * Each flag stops a second call of its loader while an earlier request is still loading. It is
     * cleared when that request's result leaves the loading state, so a failed request can be
     * retried.
     */
    public boolean unitsRequested;
    public boolean statisticRequested;
    public boolean countRequested;

    public PersonalInfoViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * Builds a new result LiveData on each call, so each caller sees only its own request. Every
     * ApiResult, including loading and failure states, is forwarded unchanged. On success with
     * result code 1 and a non-null profile, the profile is also saved to PersonCache.
     */
    public LiveData<ApiResult<TMsg<UserProfile>>> loadProfile() {
        final MediatorLiveData<ApiResult<TMsg<UserProfile>>> result = new MediatorLiveData<>();

        Account account = AccountManager.getInstance().getCurrentAccount();
        final LiveData<ApiResult<TMsg<UserProfile>>> source = repository
                .getUserProfile(account.getPuid(), fid, uid);
        result.addSource(source, new Observer<ApiResult<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TMsg<UserProfile>> apiResult) {
                // Detaching once the result is final stops any later emission from this source
                // from reaching the mediator; the same step appears in each loader below.
                if (!apiResult.isLoading()) {
                    result.removeSource(source);
                }

                if (apiResult.isSuccess()) {
                    TMsg<UserProfile> response = apiResult.data;
                    if (response != null && response.getResult() == 1) {
                        final UserProfile userProfile = response.getMsg();
                        if (userProfile != null) {
                            final PersonCache personCache = PersonCache
                                    .getInstance(getApplication());
                            // Persist the profile off the main thread
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    personCache.save(userProfile);
                                }
                            }).start();
                        }
                    }
                }
                // This runs right after the cache thread starts, so the caller gets the result
                // without waiting for the save to finish.
                result.setValue(apiResult);
            }
        });
        return result;
    }

    /**
     * Shows the locally stored nickname at once, then replaces it with the server's value when the
     * request succeeds with result code 1. That value is also saved locally, so the next call
     * starts with it.
     */
    public void loadNickname() {
        final UserProfile userProfile = profile.getValue();

        String local = repository.getLocalNickname(getApplication(), userProfile.getPuid());
        // setValue runs synchronously and must be called on the main thread; the local value
        // appears before the request answers.
        nickname.setValue(local);
        final LiveData<ApiResult<Result<String>>> source = repository
                .getNickname(userProfile.getPuid());
        nickname.addSource(source, new Observer<ApiResult<Result<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<Result<String>> apiResult) {
                if (!apiResult.isLoading()) {
                    nickname.removeSource(source);
                }

                if (apiResult.isSuccess()) {
                    Result<String> response = apiResult.data;
                    if (response.getResult() == 1) {
                        // This local variable shadows the nickname field, which is why the field
                        // is reached through getNickname() below.
                        String nickname = response.getData();
                        repository.saveNickname(getApplication(), userProfile.getPuid(), nickname);
                        getNickname().postValue(nickname);
                    }
                }
            }
        });
    }

    /**
     * Takes only the first value the repository gives for fid. The source is detached on that
     * first emission whatever it holds, and the value, null included, is posted to signature.
     */
    public void loadSignature() {
        final LiveData<String> source = repository.getSignature(getApplication(), fid);
        signature.addSource(source, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                signature.removeSource(source);
                signature.postValue(s);
            }
        });
    }

    /**
     * Returns the repository LiveData directly, passing type through with the current account's
     * puid and the viewed person's puid.
     */
    public LiveData<ApiResult<ResponseResult<String>>> loadStringByType(int type) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        UserProfile userProfile = profile.getValue();
        return repository.getStringByType(account.getPuid(), userProfile.getPuid(), type);
    }


    /**
     * Fetches the viewed person's classes into unitClasses. A successful response with status true
     * posts its list. A null list is posted as an empty one, so observers can tell no classes
     * apart from not yet loaded.
     */
    public void loadUnitClasses() {
        if (unitsRequested) return;
        unitsRequested = true;
        final LiveData<ApiResult<ResponseResult<List<UserUnitClass>>>> source = repository
                .getUserUnitClasses(profile.getValue().getPuid());
        unitClasses.addSource(
                source,
                new Observer<ApiResult<ResponseResult<List<UserUnitClass>>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<ResponseResult<List<UserUnitClass>>> apiResult) {
                        if (!apiResult.isLoading()) {
                            unitsRequested = false;
                            unitClasses.removeSource(source);
                        }

                        if (apiResult.isSuccess()) {
                            ResponseResult<List<UserUnitClass>> response = apiResult.data;
                            if (response != null && response.isStatus()) {
                                List<UserUnitClass> data = response.getData();
                                if (data == null) {
                                    data = new ArrayList<>();
                                }
                                unitClasses.postValue(data);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Groups the current class list by school id, keeping schools in the order they first appear.
     * Within a school, a class is kept only if no earlier kept class has the same three group
     * names, with null equal to null. Example: A and B in school s1 with equal group names, and C
     * in s2, give {s1=[A], s2=[C]}. With no classes loaded the map is empty.
     */
    public Map<String, List<UserUnitClass>> groupClassesBySchool() {
        Map<String, List<UserUnitClass>> data = new LinkedHashMap<>();

        List<UserUnitClass> unitClassList = getUnitClassesLiveData().getValue();
        if (unitClassList == null) return data;

        for (UserUnitClass clazz : unitClassList) {
            String schoolid = clazz.getSchoolid();

            List<UserUnitClass> list = data.get(schoolid);
            if (list == null) {
                list = new ArrayList<>();
            }

            // Skip classes whose group names already appear under the same school
            boolean exist = false;
            for (UserUnitClass child : list) {
                if (Objects.equals(child.getGroup1Name(), clazz.getGroup1Name())
                        && Objects.equals(child.getGroup2Name(), clazz.getGroup2Name())
                        && Objects.equals(child.getGroup3Name(), clazz.getGroup3Name())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                list.add(clazz);
            }

            // The list always holds at least one class here, so it is always stored; putting an
            // existing key again keeps that key's first position in the LinkedHashMap.
            if (!list.isEmpty()) {
                data.put(schoolid, list);
            }
        }

        return data;
    }

    /**
     * The result goes only to the caller; the unit field is left unchanged, and getUnitConfigItems
     * sees a unit only once something else sets it.
     */
    public LiveData<ApiResult<ResponseResult<UserUnit>>> loadUnit() {
        String currentPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        UserProfile userProfile = getProfileLiveData().getValue();
        String puid = userProfile.getPuid();
        return repository.getUserUnit(currentPuid, puid);
    }

    /**
     * Every successful result is posted, a null payload included.
     */
    public void loadStatistic() {
        if (statisticRequested) return;
        statisticRequested = true;
        String puid = profile.getValue().getPuid();
        final LiveData<ApiResult<UserStatistic>> source = repository.getUserStatistic(puid);
        statistic.addSource(source, new Observer<ApiResult<UserStatistic>>() {
            @Override
            public void onChanged(@Nullable ApiResult<UserStatistic> apiResult) {
                if (!apiResult.isLoading()) {
                    statisticRequested = false;
                    statistic.removeSource(source);
                }

                if (apiResult.isSuccess()) {
                    UserStatistic response = apiResult.data;
                    getStatisticLiveData().postValue(response);
                }
            }
        });
    }

    /**
     * Posts only when the result code is 1 and the data is non-null, so a failed or empty response
     * keeps the previous count.
     */
    public void loadStatisticCount() {
        if (countRequested) return;
        countRequested = true;
        Account account = AccountManager.getInstance().getCurrentAccount();
        UserProfile userProfile = profile.getValue();
        final LiveData<ApiResult<TData<StatisticCount>>> source = repository.getStatisticCount(account.getPuid(), userProfile.getPuid());
        statisticCount.addSource(source, new Observer<ApiResult<TData<StatisticCount>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TData<StatisticCount>> apiResult) {
                if (!apiResult.isLoading()) {
                    countRequested = false;
                    statisticCount.removeSource(source);
                }

                if (apiResult.isSuccess()) {
                    TData<StatisticCount> response = apiResult.data;
                    if (response.getResult() == 1) {
                        StatisticCount data = response.getData();
                        if (data != null) {
                            getStatisticCountLiveData().postValue(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Role 1 or 2 counts as a teacher; with no current auth the answer is false.
     */
    public boolean isTeacher() {
        CurrentUserAuth auth = UserAuthManager.getInstance().getCurrentUserAuth();
        if (auth == null) return false;
        int role = auth.getRole();
        return role == 1 || role == 2;
    }


    /**
     * Queries with the viewed person's own puid and uid, and posts only a non-null state from a
     * result code 1 response; otherwise the previous state stays.
     */
    public void loadAttentionState() {
        UserProfile userProfile = profile.getValue();
        final LiveData<ApiResult<ResponseResult<AttentionState>>> source = repository
                .getAttentionState(userProfile.getPuid(), userProfile.getUid());
        attentionState.addSource(source, new Observer<ApiResult<ResponseResult<AttentionState>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<ResponseResult<AttentionState>> apiResult) {
                if (!apiResult.isLoading()) {
                    attentionState.removeSource(source);
                }

                if (apiResult.isSuccess()) {
                    ResponseResult<AttentionState> response = apiResult.data;
                    if (response != null && response.getResult() == 1) {
                        AttentionState data = response.getData();
                        if (data != null) {
                            getAttentionStateLiveData().postValue(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same shape as loadStringByType, but the response comes back as a TMsg.
     */
    public LiveData<ApiResult<TMsg<String>>> loadMessage(int type) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        UserProfile userProfile = profile.getValue();
        return repository.getMessageByType(account.getPuid(), userProfile.getPuid(), type);
    }

    /**
     * Posts the first flower in the list, or null when the list is null or empty, so an empty
     * response clears any earlier value.
     */
    public void loadFlower() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String fpuid = profile.getValue().getPuid();
        final LiveData<ApiResult<TDataList<UserFlower>>> source = repository
                .getUserFlower(puid, fpuid);
        flower.addSource(source, new Observer<ApiResult<TDataList<UserFlower>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TDataList<UserFlower>> apiResult) {
                if (!apiResult.isLoading()) {
                    flower.removeSource(source);
                }

                if (apiResult.isSuccess()) {
                    TDataList<UserFlower> response = apiResult.data;
                    if (response.getResult() == 1) {
                        UserFlower userFlower = null;
                        List<UserFlower> list = response.getData() != null
                                ? response.getData().getList() : null;
                        if (list != null && !list.isEmpty()) {
                            userFlower = list.get(0);
                        }
                        getFlowerLiveData().postValue(userFlower);
                    }
                }
            }
        });
    }

    /**
     * The cursor and listType fields choose the page, and the other arguments are fixed. Nothing
     * here advances cursor, so the caller must call setCursor before asking for the next page.
     */
    public LiveData<ApiResult<TDataDynamicList<DynamicDataInfo>>> loadDynamics() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String fpuid = profile.getValue().getPuid();
        return repository.getDynamicList(puid, fpuid, 1, 0, 720, cursor, listType, 20);
    }

    /**
     * Type 1 feeds friendCount and type 0 feeds followerCount, each with the response's total
     * count, or 0 when its data is null. Any other type attaches no observer, so neither count
     * changes.
     */
    public void loadContacts(final int type) {
        UserProfile userProfile = profile.getValue();
        final LiveData<ApiResult<TContactDataList<ContactPersonInfo>>> source = repository
                .getContactList(userProfile.getPuid(), userProfile.getUid(), type, -1, 1, 20);
        if (type == 1) {
            friendCount.addSource(source, new Observer<ApiResult<TContactDataList<ContactPersonInfo>>>() {
                @Override
                public void onChanged(@Nullable ApiResult<TContactDataList<ContactPersonInfo>> apiResult) {
                    if (!apiResult.isLoading()) {
                        friendCount.removeSource(source);
                    }

                    if (apiResult.isSuccess()) {
                        TContactDataList<ContactPersonInfo> response = apiResult.data;
                        if (response.getResult() == 1) {
                            int count = response.getData() != null ?
                                    response.getData().getAllCount() : 0;
                            getFriendCountLiveData().postValue(count);
                        }
                    }
                }
            });
        } else if (type == 0) {
            followerCount.addSource(source, new Observer<ApiResult<TContactDataList<ContactPersonInfo>>>() {
                @Override
                public void onChanged(@Nullable ApiResult<TContactDataList<ContactPersonInfo>> apiResult) {
                    if (!apiResult.isLoading()) {
                        followerCount.removeSource(source);
                    }

                    if (apiResult.isSuccess()) {
                        TContactDataList<ContactPersonInfo> response = apiResult.data;
                        if (response.getResult() == 1) {
                            int count = response.getData() != null ?
                                    response.getData().getAllCount() : 0;
                            getFollowerCountLiveData().postValue(count);
                        }
                    }
                }
            });
        }
    }

    /**
     * Linear search by fid using Objects.equals, so a null fid matches a dept whose fid is null.
     * Returns the first match, or null when nothing matches or the list is empty; descList must
     * not be null.
     */
    public DeptDesc findDept(String fid, List<DeptDesc> descList) {
        for (DeptDesc desc : descList) {
            if (Objects.equals(desc.getFid(), fid)) {
                return desc;
            }
        }
        return null;
    }

    /**
     * Does nothing for a null course; otherwise stores it under the viewed person's uid and puid.
     */
    public void shareCourse(ChatCourseInfo courseInfo) {
        UserProfile userProfile = profile.getValue();
        if (courseInfo != null) {
            LoadMoreListener.getInstance(getApplication())
                    .saveCourseInfo(userProfile.getUid(), userProfile.getPuid(), courseInfo);
        }
    }

    /**
     * Shares a contact card that holds only the viewed person's email, phone and name, with type
     * 2; the callback is handed to PersonSender.
     */
    public void sharePerson(Activity activity, LoadCallback callback) {
        UserProfile userProfile = profile.getValue();
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
        contactPersonInfo.setEmail(userProfile.getEmail());
        contactPersonInfo.setPhone(userProfile.getPhone());
        contactPersonInfo.setName(userProfile.getName());
        contactPersonInfo.setType(2);
        selPersonInfo.list_person.add(contactPersonInfo);
        new PersonSender(activity, selPersonInfo, callback).send();
    }

    public MediatorLiveData<UserProfile> getProfileLiveData() {
        return profile;
    }

    public MediatorLiveData<String> getSignatureLiveData() {
        return signature;
    }

    public MediatorLiveData<StatisticCount> getStatisticCountLiveData() {
        return statisticCount;
    }

    public MediatorLiveData<List<UserUnitClass>> getUnitClassesLiveData() {
        return unitClasses;
    }

    public MediatorLiveData<UserUnit> getUnitLiveData() {
        return unit;
    }

    public MediatorLiveData<UserStatistic> getStatisticLiveData() {
        return statistic;
    }

    public MediatorLiveData<AttentionState> getAttentionStateLiveData() {
        return attentionState;
    }

    public List<DynamicDataInfo> getDynamics() {
        return dynamics;
    }

    public MediatorLiveData<Integer> getFollowerCountLiveData() {
        return followerCount;
    }

    public MediatorLiveData<String> getNickname() {
        return nickname;
    }

    public long getCursor() {
        return cursor;
    }

    /**
     * Returns the items of the loaded unit's config list whose fid matches one of the current
     * account's unit config infos, in config-list order. An unset unit or an empty config list
     * gives an empty list, and a null info list on the account keeps nothing.
     */
    public List<UserUnitItem> getUnitConfigItems() {
        List<UserUnitItem> itemList = new ArrayList<>();
        UserUnit userUnit = unit.getValue();
        List<UserUnitItem> configList = null;
        if (userUnit != null) {
            configList = userUnit.getConfigList();
        }
        if (configList == null || configList.isEmpty()) return itemList;


        List<UnitConfigInfo> configInfos = AccountManager.getInstance().getCurrentAccount()
                .getUnitConfigInfos();
        if (configInfos == null) {
            configInfos = new ArrayList<>();
        }
        for (UserUnitItem item : configList) {
            boolean exist = false;
            for (UnitConfigInfo info : configInfos) {
                if (item.getFid() == info.getFid()) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                itemList.add(item);
            }
        }

        return itemList;
    }

    public MediatorLiveData<UserFlower> getFlowerLiveData() {
        return flower;
    }

    public String getFid() {
        return fid;
    }

    public String getUid() {
        return uid;
    }

    public MediatorLiveData<Integer> getFriendCountLiveData() {
        return friendCount;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    /**
     * Unlike sharePerson, this also copies uid, puid, dept id and dept name, and wraps the single
     * contact in a one-element list.
     */
    public static SelPersonInfo toSelPersonInfo(UserProfile userProfile) {
        SelPersonInfo nSelectedPerson = new SelPersonInfo();
        ContactPersonInfo item;
        List<ContactPersonInfo> list = new ArrayList<>();
        item = new ContactPersonInfo();
        item.setUid(userProfile.getUid());
        item.setPuid(userProfile.getPuid());
        item.setName(userProfile.getName());
        item.setDeptID(userProfile.getFid());
        item.setDept(userProfile.getDept());
        item.setPhone(userProfile.getPhone());
        item.setEmail(userProfile.getEmail());
        list.add(item);
        nSelectedPerson.addPersonList(list);
        return nSelectedPerson;
    }
}
