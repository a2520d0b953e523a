/*
 * Builds the group list for the attention page: a fixed set of default groups followed by the
 * user's contact groups converted into NoteGroup entries. loadNoteGroups fills the list from
 * locally stored groups, loadPersonGroups fetches the groups from the contacts API, and
 * updateNoteGroups rebuilds the list from such a fetched result. All paths write into the same
 * public noteGroups list, and initDefaultGroups clears it first, so every rebuild keeps the
 * defaults ahead of the converted groups.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.to.TDataList;

import app.contacts.sync.GroupStore;
import app.core.contacts.data.remote.ContactsApi;
import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import app.core.mobile.note.config.UnitFids;

import java.util.ArrayList;
import java.util.List;

public class MainPageAttentionViewModel extends AndroidViewModel {

    public List<NoteGroup> noteGroups = new ArrayList<>();

    public MainPageAttentionViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The value posted is the noteGroups field itself, so a later updateNoteGroups changes the
     * list the observer already holds.
     */
    public LiveData<List<NoteGroup>> loadNoteGroups() {
        MutableLiveData<List<NoteGroup>> notesGroupsLive = new MutableLiveData<>();
        initDefaultGroups();

        List<PersonGroup> personGroups = GroupStore.loadLocalGroups();
        if (!personGroups.isEmpty()) {
            noteGroups.addAll(toNoteGroups(personGroups));
        }
        notesGroupsLive.setValue(noteGroups);
        return notesGroupsLive;
    }

    public LiveData<List<PersonGroup>> loadPersonGroups() {

        MediatorLiveData<List<PersonGroup>> result = new MediatorLiveData<>();

        Account account = AccountManager.getInstance().getCurrentAccount();
        LiveData<ApiResult<TDataList<PersonGroup>>> source = ApiClientFactory.forBaseUrl("https://learn.studyapp.example/").create(ContactsApi.class)
                .getGroups(account.getUid(), account.getPuid(), 1, 9999);
        // Loading emissions are skipped. The source is detached on the first settled result, so
        // later emissions are ignored. Nothing is posted unless the call succeeded, the body
        // reports result 1 and it carries data, so on any failure observers get no value at all.
        result.addSource(source, l -> {
            if (l.isLoading()) {
                return;
            }
            result.removeSource(source);
            if (!l.isSuccess() || l.data == null || l.data.getResult() != 1 || l.data.getData() == null) {
                return;
            }
            result.postValue(l.data.getData().getList());
        });
        return result;
    }

    public List<NoteGroup> getNoteGroups() {
        return noteGroups;
    }

    /**
     * 初始化固定值的分组
     */
    public void initDefaultGroups() {
        noteGroups.clear();
        NoteGroup allGroup = new NoteGroup(1, "全部");
        allGroup.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        noteGroups.add(allGroup);

        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        // The same-unit group is added only when the account's fid is none of the personal,
        // default or public unit fids and getNoNoteUnit is 0. Any other fid with flag 0 yields two
        // groups: the fixed first group with id 1 and this one with id 13.
        if (!(TextUtils.equals(fid, UnitFids.PERSONAL_FID)
                || TextUtils.equals(fid, UnitFids.DEFAULT_FID)
                || TextUtils.equals(fid, UnitFids.PUBLIC_FID))
                && ServiceAppConfig.getCurConfig().getNoNoteUnit() == 0) {
            NoteGroup noteGroup = new NoteGroup(13, getApplication().getString(R.string.pcenter_notes_same_unit));
            noteGroup.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            noteGroups.add(noteGroup);
        }
    }

    private List<NoteGroup> toNoteGroups(List<PersonGroup> personGroups) {
        List<NoteGroup> noteGroups = new ArrayList<>();
        if (personGroups != null) {
            for (PersonGroup personGroup : personGroups) {
                noteGroups.add(toNoteGroup(personGroup));
            }
        }
        return noteGroups;
    }

    /**
     * A null list returns false and leaves noteGroups untouched; an empty list still resets it to
     * the defaults and returns true.
     */
    public boolean updateNoteGroups(List<PersonGroup> personGroups) {
        if (personGroups != null) {
            initDefaultGroups();
            noteGroups.addAll(toNoteGroups(personGroups));
            return true;
        }
        return false;
    }

    /**
     * The contact group's numeric id becomes the groupId string, and every converted entry gets id
     * 3 and the current account's puid.
     */
    private NoteGroup toNoteGroup(PersonGroup personGroup) {
        NoteGroup noteGroup = new NoteGroup();
        noteGroup.setGroupId(personGroup.getId() + "");
        noteGroup.setName(personGroup.getName());
        noteGroup.setId(3);
        noteGroup.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        return noteGroup;
    }
}
