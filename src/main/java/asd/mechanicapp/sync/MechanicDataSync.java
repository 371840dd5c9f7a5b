/*
 * Keeps the app's local database in step with the server for one mechanic. downloadData pulls
 * jobs, items, assets, employees, reasons, teams and checklists, upserts each by its server key,
 * then asks the server what to remove or update. uploadData pushes new and completed jobs and
 * finished checklist checks. checkIncompleteJobs reads the same tables to warn the user before
 * logout. Upload marks a completed job as sent by giving it a non-zero completedDate, and the
 * logout check and the download pruning both read that mark, so the three methods must agree on
 * it.
 */
package asd.mechanicapp.sync;

import app.main.AppController;

import asd.mechanicapp.entity.AssetTeamsEntity;
import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.AttachmentsEntity;
import asd.mechanicapp.entity.EmployeesEntity;
import asd.mechanicapp.entity.ItemsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.NotesEntity;
import asd.mechanicapp.entity.ParametersEntity;
import asd.mechanicapp.entity.ReasonEntity;
import asd.mechanicapp.entity.UsedAssetsEntity;
import asd.mechanicapp.entity.UsedItemsEntity;
import asd.mechanicapp.entity.checklist.AssetCheckList;
import asd.mechanicapp.entity.checklist.AssetCheckListPhoto;
import asd.mechanicapp.entity.checklist.CheckListDetails;
import asd.mechanicapp.entity.checklist.CheckListLines;
import asd.mechanicapp.entity.checklist.CheckListMaster;
import asd.mechanicapp.entity.checklist.CheckListOutcomes;
import asd.mechanicapp.entity.checklist.CheckListUtilization;
import asd.mechanicapp.entity.checklist.JobChecklist;
import asd.mechanicapp.screens.HomeScreen;


import app.Session;
import app.ui.Dialogs;
import app.model.data.PendingRequest;
import app.data.AppUtil;
import app.data.Database;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import app.net.ServerClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.codename1.components.SpanLabel;
import com.codename1.processing.Result;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.Component;

/**
 * Extends Database, so this.selectOne, selectList, save, delete and execute are inherited. Some
 * steps call the same operations through AppController.getDatabase() instead.
 */
public class MechanicDataSync extends Database {

    /**
     * The logout confirmation dialog built by checkIncompleteJobs. It is a field so that the
     * button listeners, which run later on their own, can dispose it.
     */
    private Dialog dialog;
    /**
     * Written only by the two dialog buttons: true for Logout, false for No. checkIncompleteJobs
     * reads it once the dialog has closed. The value stays in place between calls until a button
     * writes it again.
     */
    private boolean logoutConfirmed;

    /**
     * Passes the database name straight to Database. Any QueryException the super constructor
     * throws reaches the caller.
     */
    public MechanicDataSync(String name) throws QueryException {
        super(name);
    }

    /**
     * Returns true when logout may go ahead: either nothing local is unsent, or the user presses
     * Logout in the warning dialog. An open job counts as unsent work when it is Preventative, has
     * jobRecordId 0, or has notes, attachments, used assets, or a used item with positive
     * quantityUsed. A completed job counts when its completedDate is null or zero. A query failure
     * while scanning open jobs shows an error and returns false, which blocks the logout.
     */
    @Override
    public boolean checkIncompleteJobs() {
        // The loading indicator is hidden on every exit below: on each query error, in the
        // nothing-to-upload case, and just before the dialog opens.
        AppUtil.showLoading();

        Query query;
        List jobList = null;

        query = new Query(QueryType.SELECT, JobsEntity.class);
        query.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS, "Open");

        try {
            jobList = this.selectList(query, JobsEntity.class);
        } catch (QueryException qe) {
            AppUtil.hideLoading();
            Dialogs.showError("Logout", "Unable to verify your incomplete jobs at the moment. Please try again later.");
            return false;
        }

        // Collects display labels of open jobs that still hold unsent work; they are listed under
        // "Incomplete Jobs".
        List incompleteJobs = new ArrayList();

        // A null list from the select is treated like an empty one, so no open jobs means no
        // incomplete entries.
        if (jobList != null) {
            for (JobsEntity job : (List<JobsEntity>) jobList) {
                // Preventative jobs are listed whenever they are open, without looking at their
                // notes, attachments or items.
                if (((String) job.jobType.value).equalsIgnoreCase("Preventative")) {
                    // Each label reads "number: description", or just the description when
                    // jobNumber is empty. For example, number 1042 and description "Replace pump"
                    // give "1042: Replace pump".
                    incompleteJobs.add((AppUtil.isEmpty((String) job.jobNumber.getValue()) ? "" : job.jobNumber.getValue() + ": ") + job.jobDescription.getValue());
                } else {
                    // jobRecordId 0 means the server has not assigned an id yet; uploadData
                    // replaces the 0 with the returned emcRecordId. Such a job is unsent whatever
                    // it contains.
                    if (((Integer) job.jobRecordId.getValue()).intValue() == 0) {
                        incompleteJobs.add((AppUtil.isEmpty((String) job.jobNumber.getValue()) ? "" : job.jobNumber.getValue() + ": ") + job.jobDescription.getValue());
                    } else {
                        // From here the job has a server id, so it only counts when the mechanic
                        // added local data. Notes, attachments, used assets and used items are
                        // checked in that order. Each next table is queried only when the previous
                        // one was empty, and all four are keyed by the job's local recordId.
                        query = new Query(QueryType.SELECT, NotesEntity.class);
                        query.addCondition(NotesEntity.class, "jobRecordId", ComparisonOperator.EQUALS, job.recordId.value);
                        List notes;
                        try {
                            notes = AppController.getDatabase().selectList(query, NotesEntity.class);
                        } catch (QueryException qe) {
                            AppUtil.hideLoading();
                            Dialogs.showError("Logout", "Unable to verify your incomplete jobs at the moment. Please try again later.");
                            return false;
                        }
                        if (notes != null && notes.size() > 0) {
                            incompleteJobs.add(job.jobNumber.getValue() + ": " + job.jobDescription.getValue());
                        } else {
                            query = new Query(QueryType.SELECT, AttachmentsEntity.class);
                            query.addCondition(AttachmentsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, job.recordId.value);
                            List attachments;
                            try {
                                attachments = AppController.getDatabase().selectList(query, AttachmentsEntity.class);
                            } catch (QueryException qe) {
                                AppUtil.hideLoading();
                                Dialogs.showError("Logout", "Unable to verify your incomplete jobs at the moment. Please try again later.");
                                return false;
                            }
                            if (attachments != null && attachments.size() > 0) {
                                incompleteJobs.add((AppUtil.isEmpty((String) job.jobNumber.getValue()) ? "" : job.jobNumber.getValue() + ": ") + job.jobDescription.getValue());
                            } else {
                                query = new Query(QueryType.SELECT, UsedAssetsEntity.class);
                                query.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, job.recordId.value);
                                List usedAssets;
                                try {
                                    usedAssets = this.selectList(query, UsedAssetsEntity.class);
                                } catch (QueryException qe) {
                                    AppUtil.hideLoading();
                                    Dialogs.showError("Logout", "Unable to verify your incomplete jobs at the moment. Please try again later.");
                                    return false;
                                }
                                if (usedAssets != null && usedAssets.size() > 0) {
                                    incompleteJobs.add((AppUtil.isEmpty((String) job.jobNumber.getValue()) ? "" : job.jobNumber.getValue() + ": ") + job.jobDescription.getValue());
                                } else {
                                    query = new Query(QueryType.SELECT, UsedItemsEntity.class);
                                    query.addCondition(UsedItemsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, job.recordId.value);
                                    List items;

                                    try {
                                        items = AppController.getDatabase().selectList(query, UsedItemsEntity.class);
                                    } catch (QueryException qe) {
                                        AppUtil.hideLoading();
                                        Dialogs.showError("Logout", "Unable to verify your incomplete jobs at the moment. Please try again later.");
                                        return false;
                                    }
                                    // downloadData creates a UsedItemsEntity row for every item
                                    // the server lists for a job, filling quantityAvailable but
                                    // never quantityUsed. A row alone is therefore not work; only
                                    // a quantityUsed above zero marks it.
                                    if (items != null) {
                                        for (UsedItemsEntity item : (List<UsedItemsEntity>) items) {
                                            if ((Double) item.quantityUsed.value > 0) {
                                                incompleteJobs.add((AppUtil.isEmpty((String) job.jobNumber.getValue()) ? "" : job.jobNumber.getValue() + ": ") + job.jobDescription.getValue());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Second scan: completed jobs still waiting for upload. The same criterion is used by
        // uploadData's third pass, and uploadData sets completedDate to the current time once the
        // job is sent.
        query = new Query(QueryType.SELECT, JobsEntity.class);
        query.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS, "Completed");

        try {
            jobList = this.selectList(query, JobsEntity.class);
        } catch (QueryException qe) {

        }

        List completeJobs = new ArrayList();

        if (jobList != null && !jobList.isEmpty()) {
            // curTime is a boxed Long holding 0. Comparing it with the primitive long from
            // getTime() unboxes it, so the test is numeric, not a reference comparison.
            Long curTime = 0L;
            for (JobsEntity job : (List<JobsEntity>) jobList) {
                // A completed job that is not uploaded yet has no completed date or a zero one
                if (job.completedDate.value == null || curTime == ((Date) job.completedDate.value).getTime()) {
                    completeJobs.add((AppUtil.isEmpty((String) job.jobNumber.getValue()) ? "" : job.jobNumber.getValue() + ": ") + job.jobDescription.getValue());
                }
            }
        }

        boolean ret = false;

        // Nothing is unsent, so logout proceeds without asking.
        if (incompleteJobs.isEmpty() && completeJobs.isEmpty()) {
            ret = true;
            AppUtil.hideLoading();
        } else {
            // The dialog body is a BorderLayout: a vertically scrolling column of labels in the
            // center and the two buttons stacked in the south.
            Container contentPane = new Container(new BorderLayout());
            Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));
            content.setScrollableY(true);

            content.add(new SpanLabel("You have data that has not been uploaded yet. Logging out will erase all your data. Do you wish to proceed and logout?"));
            content.add(new SpanLabel(""));

            if (!incompleteJobs.isEmpty()) {
                content.add(new SpanLabel(""));
                content.add(new SpanLabel("Incomplete Jobs"));
                // Each job label is prefixed with "-" and left-aligned. The incomplete and
                // completed groups each appear only when they have entries.
                for (Object s : incompleteJobs) {
                    SpanLabel l = new SpanLabel("-" + s);
                    l.getTextAllStyles().setAlignment(Component.LEFT);
                    content.add(l);
                }
            }

            if (!completeJobs.isEmpty()) {
                content.add(new SpanLabel(""));
                content.add(new SpanLabel("Complete Jobs Not Uploaded"));
                for (Object s : completeJobs) {
                    SpanLabel l = new SpanLabel("-" + s);
                    l.getTextAllStyles().setAlignment(Component.LEFT);
                    content.add(l);
                }
            }

            contentPane.add("Center", content);

            Container buttons = new Container(new BoxLayout(BoxLayout.Y_AXIS));

            Button button = new Button("Logout");
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // Records consent and disposes the dialog. Disposing ends the blocking show
                    // call below, so the method can continue and read the flag.
                    logoutConfirmed = true;
                    dialog.dispose();
                }
            });
            buttons.add(button);

            button = new Button("No");
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    logoutConfirmed = false;
                    dialog.dispose();
                }
            });
            buttons.add(button);

            contentPane.add("South", buttons);

            // Hidden before the dialog opens so the indicator does not sit over it.
            AppUtil.hideLoading();

            // Dialog.show with four margins displays the dialog modally and blocks until one of
            // the buttons disposes it. The flag that button set is then read to choose the return
            // value.
            dialog = Dialogs.showDialog("Logout", contentPane);
            dialog.show(3, 3, 3, 3);

            if (logoutConfirmed) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Works in two phases. First it sends the employee id and the stored counts of assets,
     * employees, items and reasons to getMechanicData, then upserts everything returned; with
     * initData set it stops there and returns false. Otherwise it prunes week-old completed jobs,
     * calls refreshMechanicData with the open non-Preventative job numbers, and applies the
     * removals, updates and job closures returned. It returns true when the user is not logged in
     * or after a successful refresh. Failed saves show an error and return false, while most
     * failed selects count as no row.
     */
    @Override
    public boolean downloadData(boolean initData) {
        // With no logged-in session there is nothing to sync, and the caller is told it succeeded.
        if (Session.isLoggedIn() == false) {
            return true;
        }

        Query query;
        Map payload = new HashMap();
        payload.put("employeeId", Session.getEmployeeId());
        payload.put("initData", initData);

        // Each of the "ASS", "EMP", "ITM" and "REA" pending-request records holds a running count
        // for its table, sent in the payload. A missing record is created with count 0 and read
        // back, so assetRequest and the other three are non-null from here on. During an initial
        // download the counts grow in batches further down.
        PendingRequest assetRequest = this.getPendingRequest("ASS");
        if (assetRequest == null) {
            this.updatePendingRequest("ASS", new Date(), 0);
            assetRequest = this.getPendingRequest("ASS");
        }
        // usedAssetCount is always sent as 0.
        payload.put("assetCount", (Integer)assetRequest.count.value);
        payload.put("usedAssetCount", 0);

        PendingRequest employeeRequest = this.getPendingRequest("EMP");
        if (employeeRequest == null) {
            this.updatePendingRequest("EMP", new Date(), 0);
            employeeRequest = this.getPendingRequest("EMP");
        }
        payload.put("employeeCount", (Integer)employeeRequest.count.value);

        PendingRequest itemRequest = this.getPendingRequest("ITM");
        if (itemRequest == null) {
            this.updatePendingRequest("ITM", new Date(), 0);
            itemRequest = this.getPendingRequest("ITM");
        }
        payload.put("itemCount", (Integer)itemRequest.count.value);

        PendingRequest reasonRequest = this.getPendingRequest("REA");
        if (reasonRequest == null) {
            this.updatePendingRequest("REA", new Date(), 0);
            reasonRequest = this.getPendingRequest("REA");
        }
        payload.put("reasonCount", (Integer)reasonRequest.count.value);

        // The reply counts only when the result code is 1 and the list is non-empty. Only its
        // first map is read; it holds every top-level list used below.
        ServerClient serverClient = ServerClient.getInstance(true);
        List results = serverClient.callService("getMechanicData", false, payload);

        if (serverClient.getResultCode() == 1 && results != null && !results.isEmpty()) {
            Map result = (Map)results.get(0);
            // Only one ParametersEntity row is kept. The select has no condition, so each entry in
            // paramList overwrites whichever row selectOne returns, or creates the row when the
            // table is empty. A failed save is ignored.
            List paramList = (List)result.get("paramList");
            if (paramList != null && !paramList.isEmpty()) {
                for (Map param : (List<Map>)paramList) {
                    query = new Query(QueryType.SELECT, ParametersEntity.class);

                    ParametersEntity paramEntity = null;
                    try {
                        paramEntity = this.selectOne(query, ParametersEntity.class);
                    } catch (QueryException qe) {
                    }
                    if (paramEntity == null) {
                        paramEntity = new ParametersEntity();
                    }
                    paramEntity.maxMeterRead.value = (Double)param.get("maxRead");
                    paramEntity.maxTravelDistance.value = (Double)param.get("maxTravelDistance");
                    // firstReading is set to 1 on every download, whatever value was stored
                    // before.
                    paramEntity.firstReading.value = 1;
                    // sendCritical and sendFinding arrive as strings. Boolean.valueOf yields true
                    // only for "true", ignoring case, and false for anything else, including a
                    // missing key.
                    paramEntity.sendCritical.value = Boolean.valueOf((String)param.get("sendCritical"));
                    paramEntity.sendFinding.value = Boolean.valueOf((String)param.get("sendFinding"));
                    try {
                        this.save(paramEntity);
                    } catch (WriteException we) {

                    }
                }
            }

            List jobList = (List)result.get("jobs");
            if (jobList != null) {
                // Jobs are matched on jobRecordId, the server id. A new job starts Open with
                // errorStatus "In Progress". An existing job keeps its local jobStatus and takes
                // appStatus as its errorStatus. All descriptive fields are then overwritten from
                // the server map.
                for (Map job : (List<Map>) jobList) {
                    query = new Query(QueryType.SELECT, JobsEntity.class);
                    query.addCondition(JobsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, job.get("id"));

                    JobsEntity jobEntity = null;
                    try {
                        jobEntity = this.selectOne(query, JobsEntity.class);
                    } catch (QueryException qe) {

                    }

                    boolean newJob = false;
                    if (jobEntity == null) {
                        jobEntity = new JobsEntity();
                        jobEntity.jobStatus.value = "Open";
                        jobEntity.errorStatus.value = "In Progress";
                        newJob = true;
                    } else jobEntity.errorStatus.value = job.get("appStatus");

                    jobEntity.jobMasterKey.value = job.get("uniqueIDKey");
                    jobEntity.jobType.value = job.get("subType");
                    jobEntity.jobRecordId.value = job.get("id");
                    jobEntity.jobNumber.value = job.get("num");
                    jobEntity.jobDescription.value = job.get("desc");
                    jobEntity.assetNo.value = job.get("asset");
                    jobEntity.hasMeter.value = job.get("hasMeter");
                    // An empty expDate clears expectedDate. Any other value is parsed with
                    // AppUtil.parseDate.
                    jobEntity.expectedDate.value = AppUtil.isEmpty((String)job.get("expDate")) ? null : AppUtil.parseDate((String)job.get("expDate"));
                    // The job is saved before its children because items, notes, attachments and
                    // the prune query key on jobEntity.recordId, read right after this save. A new
                    // job therefore needs save to fill recordId. A failure aborts the whole
                    // download.
                    try {
                        this.save(jobEntity);
                    } catch (WriteException we) {
                        Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                        return false;
                    }

                    // Each job item is stored twice. It goes into the shared ItemsEntity catalogue
                    // keyed by itemId, and into UsedItemsEntity keyed by the job's local recordId
                    // plus itemId.
                    List itemList = (List)job.get("items");
                    if (itemList != null) {
                        for (Map itemRec : (List<Map>) itemList) {
                            query = new Query(QueryType.SELECT, ItemsEntity.class);
                            query.addCondition(ItemsEntity.class, "itemId", ComparisonOperator.EQUALS, itemRec.get("id"));

                            ItemsEntity itemEntity = null;
                            try {
                                itemEntity = this.selectOne(query, ItemsEntity.class);
                            } catch (QueryException qe) {

                            }

                            if (itemEntity == null) {
                                itemEntity = new ItemsEntity();
                            }
                            itemEntity.itemId.value = itemRec.get("id");
                            itemEntity.itemReference.value = itemRec.get("ref");
                            // A missing or empty ref falls back to the item id, so the reference
                            // shown is the id when the server gives none.
                            if (itemEntity.itemReference.value == null || AppUtil.isEmpty((String)itemEntity.itemReference.value)) {
                                itemEntity.itemReference.value = itemRec.get("id");
                            }
                            itemEntity.itemDescription.value = itemRec.get("desc");
                            itemEntity.itemType.value = itemRec.get("type");
                            try {
                                this.save(itemEntity);
                            } catch (WriteException we) {
                                Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                                return false;
                            }

                            query = new Query(QueryType.SELECT, UsedItemsEntity.class);
                            query.addCondition(UsedItemsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, jobEntity.recordId.value);
                            query.addCondition(UsedItemsEntity.class, "itemId", ComparisonOperator.EQUALS, itemRec.get("id"));

                            UsedItemsEntity uie = null;
                            try {
                                uie = this.selectOne(query, UsedItemsEntity.class);
                            } catch (QueryException qe) {

                            }
                            // Keys are set only on a new used-item row. Later downloads refresh
                            // description, available quantity, status, reference, type and service
                            // description, but leave quantityUsed alone, so quantities entered on
                            // the device survive a re-download.
                            if (uie == null) {
                                uie = new UsedItemsEntity();
                                uie.jobRecordId.value = jobEntity.recordId.value;
                                uie.itemId.value = (String)itemRec.get("id");
                            }
                            uie.description.value = (String)itemRec.get("desc");
                            uie.quantityAvailable.value = (Double)itemRec.get("qty");
                            uie.status.value = (String)itemRec.get("status");
                            uie.reference.value = (String)itemRec.get("ref");
                            if (uie.reference.value == null || AppUtil.isEmpty((String)uie.reference.value)) {
                                uie.reference.value = (String)itemRec.get("id");
                            }
                            uie.itemType.value = itemRec.get("type");
                            uie.serviceDescription.value = itemRec.get("servdesc");
                            try {
                                this.save(uie);
                            } catch (WriteException we) {
                                Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                                return false;
                            }
                        }

                    }

                    // Only the attachment types "NOTE", "IMAGE" and "VN" are stored; any other
                    // type passes through the switch without effect. Existing rows are never
                    // updated or removed here, and failed inserts are ignored.
                    List attachmentList = (List)job.get("attachments");
                    if (attachmentList != null) {
                        for (Map attachment : (List<Map>)attachmentList) {
                            switch ((String)attachment.get("type")) {
                                case "NOTE":
                                    query = new Query(QueryType.SELECT, NotesEntity.class);
                                    query.addCondition(NotesEntity.class, "jobRecordId", ComparisonOperator.EQUALS, jobEntity.recordId.value);
                                    // Notes are matched on job plus exact text. A server note is
                                    // therefore inserted once, and an edited note on the server
                                    // arrives as a second row.
                                    query.addCondition(NotesEntity.class, "note", ComparisonOperator.EQUALS, (String)attachment.get("note"));

                                    NotesEntity noteEntity = null;
                                    try {
                                        noteEntity = this.selectOne(query, NotesEntity.class);
                                    } catch (QueryException qe) {

                                    }

                                    if (noteEntity == null) {
                                        try {
                                            noteEntity = new NotesEntity();
                                            noteEntity.jobRecordId.set(jobEntity.recordId.getValue());
                                            noteEntity.note.set((String)attachment.get("note"));
                                            this.save(noteEntity);
                                        } catch (WriteException we) {

                                        }
                                    }
                                    break;
                                case "IMAGE":
                                case "VN":
                                    // IMAGE and VN attachments are matched on job, type and the
                                    // server file name (emcFileName), and only missing ones are
                                    // inserted. They get no local file path, and their emcFileName
                                    // is what makes addAttachments leave them out of the upload.
                                    query = new Query(QueryType.SELECT, AttachmentsEntity.class);
                                    query.addCondition(AttachmentsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, jobEntity.recordId.value);
                                    query.addCondition(AttachmentsEntity.class, "type", ComparisonOperator.EQUALS, attachment.get("type"));
                                    query.addCondition(AttachmentsEntity.class, "emcFileName", ComparisonOperator.EQUALS, attachment.get("fileName"));

                                    AttachmentsEntity attachmentsEntity = null;
                                    try {
                                        attachmentsEntity = this.selectOne(query, AttachmentsEntity.class);
                                    } catch (QueryException qe) {

                                    }

                                    if (attachmentsEntity == null) {
                                        try {
                                            attachmentsEntity = new AttachmentsEntity();
                                            attachmentsEntity.jobRecordId.set(jobEntity.recordId.getValue());
                                            attachmentsEntity.type.set((String)attachment.get("type"));
                                            attachmentsEntity.emcFileName.set((String)attachment.get("fileName"));
                                            this.save(attachmentsEntity);
                                        } catch (WriteException we) {

                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    // Makes the job's JobChecklist rows match requiredCheckLists. Missing rows are
                    // added, every id sent is collected in lookups, and then each row for this job
                    // number whose checkListId is not in lookups is deleted. For example, stored A
                    // and B with server A and C leave A and C. When requiredCheckLists is absent,
                    // lookups stays empty and every checklist row for the job is deleted.
                    List neededChecks = (List)job.get("requiredCheckLists");
                    List lookups = new ArrayList<String>();
                    if (neededChecks != null) {
                        for (Map check : (List<Map>) neededChecks) {
                            query = new Query(QueryType.SELECT, JobChecklist.class);
                            query.addCondition(JobChecklist.class, "jobNumber", ComparisonOperator.EQUALS, (String) jobEntity.jobNumber.value);
                            query.addCondition(JobChecklist.class, "checkListId", ComparisonOperator.EQUALS, (String) check.get("id"));

                            JobChecklist checklist = null;
                            try {
                                checklist = this.selectOne(query, JobChecklist.class);
                            } catch (QueryException qe) {

                            }

                            if (checklist == null) {
                                checklist = new JobChecklist();
                                checklist.jobNumber.set(jobEntity.jobNumber.getValue());
                                checklist.checkListId.set(check.get("id"));
                                try {
                                    AppController.getDatabase().save(checklist);
                                } catch (WriteException we) {

                                }
                            }

                            lookups.add((String) checklist.checkListId.getValue());
                        }
                    }

                    query = new Query(QueryType.SELECT, JobChecklist.class);
                    query.addCondition(JobChecklist.class, "jobNumber", ComparisonOperator.EQUALS, (String)jobEntity.jobNumber.value);

                    List checklists = null;
                    try {
                        checklists = this.selectList(query, JobChecklist.class);
                    } catch (QueryException qe) {

                    }
                    if (checklists != null && !checklists.isEmpty()) {
                        for (JobChecklist check : (List<JobChecklist>)checklists) {
                            if (!lookups.contains((String)check.checkListId.getValue())) {
                                try {
                                    AppController.getDatabase().delete(check);
                                } catch (WriteException we) {

                                }
                            }
                        }
                    }

                    // Asset checklist links are written only for a job seen for the first time,
                    // with the mechanic flag true. A failure there aborts the download with false
                    // and shows no message.
                    if (newJob && !this.saveAssetCheckLists((String)jobEntity.assetNo.getValue(), job, true)) {
                        return false;
                    }

                }
            }

            // Assets are upserted by assetNo, and then their checklist links are rebuilt with the
            // mechanic flag false. That flag keeps them apart from the job links written above.
            List assetList = (List)result.get("assets");
            if (assetList != null && !assetList.isEmpty()) {
                int assetCount = 0;
                for (Map asset : (List<Map>) assetList) {
                    assetCount++;
                    query = new Query(QueryType.SELECT, AssetsEntity.class);
                    query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, asset.get("asset"));

                    AssetsEntity assetEntity = null;
                    try {
                        assetEntity = this.selectOne(query, AssetsEntity.class);
                    } catch (QueryException qe) {

                    }
                    if (assetEntity == null) {
                        assetEntity = new AssetsEntity();
                    }
                    Double startRead = (Double)asset.get("startRead");
                    // A stored start reading is only replaced by a larger one. With local 1200, a
                    // server value of 1150 keeps 1200, while 1300 writes 1300. An asset with no
                    // stored reading takes the server value.
                    if (assetEntity.startRead.getValue() == null || ((Double)assetEntity.startRead.getValue()).doubleValue() < startRead.doubleValue()) {
                        assetEntity.startRead.set(asset.get("startRead"));
                    }
                    assetEntity.assetNo.value = asset.get("asset");
                    assetEntity.assetName.value = asset.get("desc");
                    assetEntity.manualAttached.value = asset.get("manualAttached");
                    // manualDownloaded is cleared when the asset no longer has a manual, or when
                    // the attached manual differs from the downloaded one. It survives only while
                    // both match; for example, attached "m2" after downloaded "m1" clears it.
                    if (AppUtil.isEmpty((String)assetEntity.manualAttached.value)) {
                        assetEntity.manualDownloaded.value = null;
                    } else if (!AppUtil.isEmpty((String)assetEntity.manualDownloaded.value)) {
                        if (!assetEntity.manualAttached.value.equals(assetEntity.manualDownloaded.value)) {
                            assetEntity.manualDownloaded.value = null;
                        }
                    }
                    assetEntity.hasMeter.value = asset.get("hasMeter");
                    assetEntity.maxPerDay.value = asset.get("maxRead");
                    // lSyncDate is stored as text formatted by AppUtil.formatDate, stamped with
                    // the time of this download.
                    assetEntity.lSyncDate.value = AppUtil.formatDate(new Date());
                    assetEntity.description.value = asset.get("dispDesc");
                    assetEntity.workCenter.value = asset.get("wc");
                    assetEntity.location.value = asset.get("loc");
                    assetEntity.department.value = asset.get("dep");
                    try {
                        this.save(assetEntity);
                    } catch (WriteException we) {
                        Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                        return false;
                    }

                    if (!this.saveAssetCheckLists((String)assetEntity.assetNo.value, asset, false)) {
                        return false;
                    }

                    // During an initial download, progress is saved every 10 assets. The batch
                    // counter is added to the stored count, the record is read back, and the
                    // counter resets. With 25 assets and a stored 0, the count goes to 10 and then
                    // 20, and the tail step below adds the last 5 to reach 25.
                    if (initData && assetCount % 10 == 0) {
                        Integer count = (Integer) assetRequest.count.getValue();
                        if (count == null) {
                            count = 0;
                        }
                        this.updatePendingRequest("ASS", new Date(),  assetCount + count);
                        assetRequest = this.getPendingRequest("ASS");
                        assetCount = 0;
                    }
                }
                // Adds the final partial batch, fewer than 10 assets, to the stored count. Without
                // this step those records would not be counted.
                if (initData && assetCount > 0) {
                    Integer count = (Integer) assetRequest.count.getValue();
                    if (count == null) {
                        count = 0;
                    }
                    this.updatePendingRequest("ASS", new Date(),  assetCount + count);
                    assetRequest = this.getPendingRequest("ASS");
                }
            }

            // Reads the top-level checkLists of the reply; saveAssetCheckLists reads the
            // checkLists inside each job or asset map instead. A false result shows a generic
            // error and aborts the download.
            if (!this.saveCheckLists(result)) {
                Dialogs.showError("Download", "Failed to download data: the checklists could not be saved.");
                return false;
            }

            // Catalogue items are upserted by itemId like the per-job items, but also set
            // itemGroup. Progress is stored in batches of 10 under "ITM", the same way as for
            // assets.
            List itemList = (List)result.get("items");
            if (itemList != null && !itemList.isEmpty()) {
                int itemCount = 0;
                for (Map item : (List<Map>)itemList) {
                    itemCount++;
                    query = new Query(QueryType.SELECT, ItemsEntity.class);
                    query.addCondition(ItemsEntity.class, "itemId", ComparisonOperator.EQUALS, item.get("id"));

                    ItemsEntity itemEntity = null;
                    try {
                        itemEntity = this.selectOne(query, ItemsEntity.class);
                    } catch (QueryException qe) {

                    }
                    if (itemEntity == null) {
                        itemEntity = new ItemsEntity();
                    }
                    itemEntity.itemId.value = item.get("id");
                    itemEntity.itemReference.value = item.get("ref");
                    if (itemEntity.itemReference.value == null || AppUtil.isEmpty((String)itemEntity.itemReference.value)) {
                        itemEntity.itemReference.value = item.get("id");
                    }
                    itemEntity.itemDescription.value = item.get("desc");
                    itemEntity.itemGroup.value = item.get("group");
                    itemEntity.itemType.value = item.get("type");
                    try {
                        this.save(itemEntity);
                    } catch (WriteException we) {
                        Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                        return false;
                    }

                    if (initData && itemCount % 10 == 0) {
                        Integer count = (Integer) itemRequest.count.getValue();
                        if (count == null) {
                            count = 0;
                        }
                        this.updatePendingRequest("ITM", new Date(),  itemCount + count);
                        itemRequest = this.getPendingRequest("ITM");
                        itemCount = 0;
                    }
                }
                if (initData && itemCount > 0) {
                    Integer count = (Integer) itemRequest.count.getValue();
                    if (count == null) {
                        count = 0;
                    }
                    this.updatePendingRequest("ITM", new Date(),  itemCount + count);
                    this.getPendingRequest("ITM");
                }
            }

            // Employees are upserted by employee id, overwriting name and department. Progress is
            // stored in batches of 10 under "EMP".
            List employeeList = (List)result.get("employees");
            if (employeeList != null && !employeeList.isEmpty()) {
                int employeeCount = 0;
                for (Map employee : (List<Map>)employeeList) {
                    employeeCount++;
                    query = new Query(QueryType.SELECT, EmployeesEntity.class);
                    query.addCondition(EmployeesEntity.class, "employeeId", ComparisonOperator.EQUALS, employee.get("id"));

                    EmployeesEntity employeeEntity = null;
                    try {
                        employeeEntity = this.selectOne(query, EmployeesEntity.class);
                    } catch (QueryException qe) {

                    }
                    if (employeeEntity == null) {
                        employeeEntity = new EmployeesEntity();
                    }
                    employeeEntity.employeeId.value = employee.get("id");
                    employeeEntity.employeeName.value = employee.get("name");
                    employeeEntity.department.value = employee.get("department");
                    try {
                        this.save(employeeEntity);
                    } catch (WriteException we) {
                        Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                        return false;
                    }

                    if (initData && employeeCount % 10 == 0) {
                        Integer count = (Integer) employeeRequest.count.getValue();
                        if (count == null) {
                            count = 0;
                        }
                        this.updatePendingRequest("EMP", new Date(),  employeeCount + count);
                        employeeRequest = this.getPendingRequest("EMP");
                        employeeCount = 0;
                    }
                }
                if (initData && employeeCount > 0) {
                    Integer count = (Integer) employeeRequest.count.getValue();
                    if (count == null) {
                        count = 0;
                    }
                    this.updatePendingRequest("EMP", new Date(),  employeeCount + count);
                    this.getPendingRequest("EMP");
                }
            }

            // Reasons are upserted by reasonId with their description. Progress is stored in
            // batches of 10 under "REA".
            List reasonList = (List)result.get("reasons");
            if (reasonList != null && !reasonList.isEmpty()) {
                int reasonCount = 0;
                for (Map reason : (List<Map>)reasonList) {
                    reasonCount++;
                    query = new Query(QueryType.SELECT, ReasonEntity.class);
                    query.addCondition(ReasonEntity.class, "reasonId", ComparisonOperator.EQUALS, reason.get("id"));

                    ReasonEntity reasonEntity = null;
                    try {
                        reasonEntity = this.selectOne(query, ReasonEntity.class);
                    } catch (QueryException qe) {

                    }
                    if (reasonEntity == null) {
                        reasonEntity = new ReasonEntity();
                    }
                    reasonEntity.reasonId.value = reason.get("id");
                    reasonEntity.reasonDescription.value = reason.get("description");
                    try {
                        this.save(reasonEntity);
                    } catch (WriteException we) {
                        Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                        return false;
                    }

                    if (initData && reasonCount % 10 == 0) {
                        Integer count = (Integer) reasonRequest.count.getValue();
                        if (count == null) {
                            count = 0;
                        }
                        this.updatePendingRequest("REA", new Date(),  reasonCount + count);
                        reasonRequest = this.getPendingRequest("REA");
                        reasonCount = 0;
                    }
                }
                if (initData && reasonCount > 0) {
                    Integer count = (Integer) reasonRequest.count.getValue();
                    if (count == null) {
                        count = 0;
                    }
                    this.updatePendingRequest("REA", new Date(),  reasonCount + count);
                    this.getPendingRequest("REA");
                }
            }

            // Asset-team rows are keyed by teamId plus asset number. This phase only adds or
            // overwrites them; removals come from the refresh reply further down.
            List assetTeamList = (List)result.get("assetTeams");
            if (assetTeamList != null && !assetTeamList.isEmpty()) {
                for (Map assetTeam : (List<Map>)assetTeamList) {
                    query = new Query(QueryType.SELECT, AssetTeamsEntity.class);
                    query.addCondition(AssetTeamsEntity.class, "teamId", ComparisonOperator.EQUALS, assetTeam.get("teamId"));
                    query.addCondition(AssetTeamsEntity.class, "assetNumber", ComparisonOperator.EQUALS, assetTeam.get("asset"));

                    AssetTeamsEntity assetTeamsEntity = null;
                    try {
                        assetTeamsEntity = this.selectOne(query, AssetTeamsEntity.class);
                    } catch (QueryException qe) {

                    }
                    if (assetTeamsEntity == null) {
                        assetTeamsEntity = new AssetTeamsEntity();
                    }
                    assetTeamsEntity.assetNumber.value = assetTeam.get("asset");
                    assetTeamsEntity.description.value = assetTeam.get("desc");
                    assetTeamsEntity.teamId.value = assetTeam.get("teamId");

                    try {
                        this.save(assetTeamsEntity);
                    } catch (WriteException we) {
                        Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                        return false;
                    }
                }
            }

            // Cleanup runs only on a normal sync. A completed job whose completedDate is set,
            // non-zero, and at or before seven days ago loses its attachments, used assets, notes
            // and used items, and then the job row itself. A zero date means the job is not yet
            // uploaded, so it is kept. Any failed delete stops the download with an error.
            if (!initData) {
                query = new Query(QueryType.SELECT, JobsEntity.class);
                query.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS, "Completed");
                List completedJobs = null;
                try {
                    completedJobs = this.selectList(query, JobsEntity.class);
                } catch (QueryException qe) {

                }
                if (completedJobs != null && !completedJobs.isEmpty()) {
                    // The cut-off is the current time minus 7 calendar days, computed once for the
                    // whole loop.
                    Calendar pastDate = Calendar.getInstance();
                    pastDate.add(Calendar.DATE, -7);

                    for (JobsEntity job : (List<JobsEntity>)completedJobs) {
                        if (job.completedDate.value != null) {
                            if (((Date) job.completedDate.value).getTime() != 0L && AppUtil.compareDates((Date) job.completedDate.value, pastDate.getTime()) <= 0) {
                                query = new Query(QueryType.DELETE, AttachmentsEntity.class);
                                query.addCondition(AttachmentsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, job.recordId.value);

                                try {
                                    this.execute(query);
                                } catch (QueryException qe) {
                                    Dialogs.showError("Download", "Failed to delete data: " + qe.getMessage());
                                    return false;
                                }

                                query = new Query(QueryType.DELETE, UsedAssetsEntity.class);
                                query.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, job.recordId.value);
                                try {
                                    this.execute(query);
                                } catch (QueryException qe) {
                                    Dialogs.showError("Download", "Failed to delete data: " + qe.getMessage());
                                    return false;
                                }

                                // Also clears used assets that belong to no job (null jobRecordId)
                                // and were created before the cut-off. Because it sits inside the
                                // per-job loop, it runs once for every pruned job and not at all
                                // when no job qualifies.
                                query = new Query(QueryType.DELETE, UsedAssetsEntity.class);
                                query.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, null);
                                query.addCondition(UsedAssetsEntity.class, "createdDate", ComparisonOperator.LESS_THAN, pastDate.getTime());
                                try {
                                    this.execute(query);
                                } catch (QueryException qe) {
                                    Dialogs.showError("Download", "Failed to delete data: " + qe.getMessage());
                                    return false;
                                }

                                query = new Query(QueryType.DELETE, NotesEntity.class);
                                query.addCondition(NotesEntity.class, "jobRecordId", ComparisonOperator.EQUALS, job.recordId.value);
                                try {
                                    this.execute(query);
                                } catch (QueryException qe) {
                                    Dialogs.showError("Download", "Failed to delete data: " + qe.getMessage());
                                    return false;
                                }

                                query = new Query(QueryType.DELETE, UsedItemsEntity.class);
                                query.addCondition(UsedItemsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, job.recordId.value);
                                try {
                                    this.execute(query);
                                } catch (QueryException qe) {
                                    Dialogs.showError("Download", "Failed to delete data: " + qe.getMessage());
                                    return false;
                                }

                                query = new Query(QueryType.DELETE, JobsEntity.class);
                                query.addCondition(JobsEntity.class, "recordId", ComparisonOperator.EQUALS, job.recordId.value);
                                try {
                                    this.execute(query);
                                } catch (QueryException qe) {
                                    Dialogs.showError("Download", "Failed to delete data: " + qe.getMessage());
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

        }

        // An initial download returns false here even after every save succeeded, and the refresh
        // phase below is skipped.
        if (initData) {
            return false;
        }

        // The refresh phase is wrapped in a catch of Exception. Any runtime failure, such as a
        // failed cast of a reply value, shows an error and falls through to the final false.
        try {
            query = new Query(QueryType.SELECT, JobsEntity.class);
            query.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS, "Open");
            query.addCondition(JobsEntity.class, "jobType", ComparisonOperator.NOT, "Preventative");

            List jobList = null;
            try {
                jobList = this.selectList(query, JobsEntity.class);
            } catch (QueryException qe) {

            }

            // Job numbers are joined with ";". For example, 101, 102 and 105 give "101;102;105",
            // and no open jobs send an empty string.
            String jobs = "";
            if (jobList != null && !jobList.isEmpty()) {
                for (JobsEntity job : (List<JobsEntity>) jobList) {
                    if (jobs.equalsIgnoreCase("")) {
                        jobs = (String) job.jobNumber.value;
                    } else {
                        jobs += ";" + (String) job.jobNumber.value;
                    }
                }

            }

            // The total number of stored catalogue items is sent as itemCount; a failed or empty
            // select sends 0.
            query = new Query(QueryType.SELECT, ItemsEntity.class);
            List itemList = null;
            try {
                itemList = this.selectList(query, ItemsEntity.class);
            } catch (QueryException qe) {

            }
            int itemCount = 0;
            if (itemList != null && !itemList.isEmpty()) {
                itemCount = itemList.size();
            }

            // assetCount is always sent as 0 in the refresh payload.
            int assetCount = 0;
            // The asset cut-off date comes from the "ASS" record: its lastSyncDate if set,
            // otherwise its createdDate, formatted with AppUtil.formatDate. "NEW_LOG" is sent only
            // when the record itself is null.
            String lastSyncDate;
            if (assetRequest == null) {
                lastSyncDate = "NEW_LOG";
            } else if (assetRequest != null && assetRequest.lastSyncDate.getValue() == null) {
                lastSyncDate = AppUtil.formatDate((Date) assetRequest.createdDate.getValue());
            } else {
                lastSyncDate = AppUtil.formatDate((Date) assetRequest.lastSyncDate.getValue());
            }

            payload = new HashMap();
            payload.put("employeeId", Session.getEmployeeId());
            payload.put("jobsList", jobs);
            payload.put("assetsList", lastSyncDate);
            payload.put("itemCount", itemCount);
            payload.put("assetCount", assetCount);

            serverClient = ServerClient.getInstance(true);
            results = serverClient.callService("refreshMechanicData", false, payload);

            if (serverClient.getResultCode() == 1 && results != null && !results.isEmpty()) {
                Map result = (Map)results.get(0);

                // Items listed for removal are deleted by itemId; ids with no local row are
                // skipped.
                itemList = (List)result.get("itemsToRemove");
                if (itemList != null && !itemList.isEmpty()) {
                    for (Map itemMap : (List<Map>)itemList) {
                        query = new Query(QueryType.SELECT, ItemsEntity.class);
                        query.addCondition(ItemsEntity.class, "itemId", ComparisonOperator.EQUALS, itemMap.get("id"));

                        ItemsEntity itemEntity = null;
                        try {
                            itemEntity = this.selectOne(query, ItemsEntity.class);
                        } catch (QueryException qe) {

                        }
                        if (itemEntity != null) {
                            try {
                                this.delete(itemEntity);
                            } catch (WriteException we) {
                                Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                                return false;
                            }
                        }
                    }
                }

                // Only assets already stored are updated; unknown asset numbers are skipped, not
                // created. startRead, hasMeter and manualAttached apply only when their key is
                // present, and startRead only ever rises, as in the download phase. wc, loc and
                // dep are always copied and become null when missing from the map.
                List assetUpdateList = (List<Map>)result.get("assetsToUpdate");
                if (assetUpdateList != null && !assetUpdateList.isEmpty()) {
                    for (Map assetUpdate :  (List<Map>)assetUpdateList) {
                        query = new Query(QueryType.SELECT, AssetsEntity.class);
                        query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, assetUpdate.get("assetNo"));

                        AssetsEntity assetEntity = null;
                        try {
                            assetEntity = this.selectOne(query, AssetsEntity.class);
                        } catch (QueryException qe) {
                        }
                        if (assetEntity == null) {
                            continue;
                        }
                        if (assetUpdate.containsKey("startRead")) {
                            Double startRead = (Double)assetUpdate.get("startRead");
                            if (assetEntity.startRead.getValue() == null || (Double)assetEntity.startRead.getValue() < startRead) {
                                assetEntity.startRead.set(assetUpdate.get("startRead"));
                            }
                        }
                        if (assetUpdate.containsKey("hasMeter")) {
                            assetEntity.hasMeter.set(assetUpdate.get("hasMeter"));
                            // lSyncDate is refreshed only when the update carries hasMeter.
                            assetEntity.lSyncDate.set(AppUtil.formatDate(new Date()));
                        }
                        if (assetUpdate.containsKey("manualAttached")) {
                            assetEntity.manualAttached.value = assetUpdate.get("manualAttached");
                        }
                        // The manual rule runs even when manualAttached was not in this update, so
                        // a stale manualDownloaded is cleared either way.
                        if (AppUtil.isEmpty((String) assetEntity.manualAttached.value)) {
                            assetEntity.manualDownloaded.value = null;
                        } else if (!AppUtil.isEmpty((String) assetEntity.manualDownloaded.value)) {
                            if (!assetEntity.manualAttached.value.equals(assetEntity.manualDownloaded.value)) {
                                assetEntity.manualDownloaded.value = null;
                            }
                        }
                        assetEntity.workCenter.value = assetUpdate.get("wc");
                        assetEntity.location.value = assetUpdate.get("loc");
                        assetEntity.department.value = assetUpdate.get("dep");
                        try {
                            this.save(assetEntity);
                        } catch (WriteException we) {
                            Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                            return false;
                        }
                    }
                }

                // Removals are looked up by the "asset" key, while updates above use "assetNo".
                // Unknown assets are skipped.
                List assetRemoveList = (List<Map>)result.get("assetsToRemove");
                if (assetRemoveList != null && !assetRemoveList.isEmpty()) {
                    for (Map assetRemove :  (List<Map>)assetRemoveList) {
                        query = new Query(QueryType.SELECT, AssetsEntity.class);
                        query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, assetRemove.get("asset"));

                        AssetsEntity assetEntity = null;
                        try {
                            assetEntity = this.selectOne(query, AssetsEntity.class);
                        } catch (QueryException qe) {

                        }
                        if (assetEntity != null) {
                            try {
                                this.delete(assetEntity);
                            } catch (WriteException we) {
                                Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                                return false;
                            }
                        }
                    }
                }

                // A job the server reports as "NotActive", in any case, is found by job number and
                // marked Completed, with completedDate and modifiedDate set to now. The non-zero
                // date makes checkIncompleteJobs and uploadData treat it as already sent, and the
                // pruning phase deletes it once it is seven days old. Unknown job numbers are
                // skipped.
                List<Map> jobStatuses = (List<Map>)result.get("jobsStatus");
                List updatedJobs = new ArrayList();
                boolean updated = false;
                if (jobStatuses != null && !jobStatuses.isEmpty()) {
                    for (Map job : jobStatuses) {
                        if ("NotActive".equalsIgnoreCase((String)job.get("status"))) {
                            query = new Query(QueryType.SELECT, JobsEntity.class);
                            query.addCondition(JobsEntity.class, "jobNumber", ComparisonOperator.EQUALS, job.get("jobNumber"));

                            JobsEntity jobEntity = null;
                            try {
                                jobEntity = this.selectOne(query, JobsEntity.class);
                            } catch (QueryException qe) {

                            }
                            if (jobEntity == null) {
                                continue;
                            }
                            try {
                                jobEntity.completedDate.set(new Date());
                                jobEntity.modifiedDate.set(new Date());
                                jobEntity.jobStatus.set("Completed");
                                this.save(jobEntity);
                                // The label format matches the logout dialog's: "number:
                                // description", or just the description when there is no number.
                                updatedJobs.add((AppUtil.isEmpty((String)jobEntity.jobNumber.getValue()) ? "" : (String)jobEntity.jobNumber.getValue() + ": ") + jobEntity.jobDescription.value);
                                updated = true;
                            } catch (WriteException we) {
                                Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                                return false;
                            }
                        }
                    }
                }

                // Every updated team row is upserted by team id and asset number, and the distinct
                // team ids are collected in first-seen order. Each team's stored rows are then
                // reconciled against this update.
                List<Map> teamUpdates = (List<Map>) result.get("assetsTeamsToUpdate");
                if (teamUpdates != null && !teamUpdates.isEmpty()) {
                    List teamList = new ArrayList();
                    for (Map updateRec : teamUpdates) {
                        if (!teamList.contains((String) updateRec.get("teamId"))) {
                            teamList.add((String) updateRec.get("teamId"));
                        }

                        query = new Query(QueryType.SELECT, AssetTeamsEntity.class);
                        query.addCondition(AssetTeamsEntity.class, "teamId", ComparisonOperator.EQUALS, updateRec.get("teamId"));
                        query.addCondition(AssetTeamsEntity.class, "assetNumber", ComparisonOperator.EQUALS, updateRec.get("assetNumber"));

                        AssetTeamsEntity teamEntity = null;
                        try {
                            teamEntity = this.selectOne(query, AssetTeamsEntity.class);
                        } catch (QueryException qe) {

                        }
                        if (teamEntity == null) {
                            teamEntity = new AssetTeamsEntity();
                        }
                        try {
                            teamEntity.teamId.set(updateRec.get("teamId"));
                            teamEntity.description.set(updateRec.get("description"));
                            teamEntity.assetNumber.set(updateRec.get("assetNumber"));
                            this.save(teamEntity);
                        } catch (WriteException we) {
                            Dialogs.showError("Download", "Failed to download data: " + we.getMessage());
                            return false;
                        }
                    }
                    // For each team touched by this update, its stored rows are read ordered by
                    // asset number. The first column of each row is taken as the asset number.
                    for (String matchTeam : (List<String>) teamList) {
                        query = new Query(QueryType.SELECT, AssetTeamsEntity.class);
                        query.addCondition(AssetTeamsEntity.class, "teamId", ComparisonOperator.EQUALS, matchTeam);
                        query.orderBy(AssetTeamsEntity.class, "assetNumber");

                        List<Object[]> teamValues = null;
                        try {
                            teamValues = AppController.getDatabase().selectRows(query);
                        } catch (QueryException qe) {

                        }
                        // Starting from the stored asset numbers, each one this update lists for
                        // the team is removed. For example, team T stored with A1, A2 and A3 and
                        // an update listing A1 and A3 leaves only A2, whose row is then deleted. A
                        // failed select skips the team.
                        if (teamValues != null) {
                            List stringValues = new ArrayList();
                            for (Object[] values : teamValues) {
                                stringValues.add((String)values[0]);
                            }
                            for (Map updateRec : teamUpdates) {
                                if (matchTeam.equalsIgnoreCase((String) updateRec.get("teamId"))) {
                                    // The team is compared with equalsIgnoreCase, but the asset
                                    // number is matched by List.remove. That uses exact equals and
                                    // drops only the first equal entry.
                                    stringValues.remove((String) updateRec.get("assetNumber"));
                                }
                            }

                            // Assets no longer listed for the team are removed
                            for (String assetRec : (List<String>)stringValues) {
                                query = new Query(QueryType.DELETE, AssetTeamsEntity.class);
                                query.addCondition(AssetTeamsEntity.class, "teamId", ComparisonOperator.EQUALS, matchTeam);
                                query.addCondition(AssetTeamsEntity.class, "assetNumber", ComparisonOperator.EQUALS, assetRec);
                                try {
                                    this.execute(query);
                                } catch (QueryException qe) {
                                    Dialogs.showError("Download", "Failed to delete data: " + qe.getMessage());
                                    return false;
                                }
                            }
                        }
                    }
                }

                // When any job was closed, the closed jobs are listed in a panel, and a new
                // HomeScreen is then constructed so the user lands on the refreshed data the panel
                // mentions.
                if (updated) {
                    Container contentPane = new Container(new BorderLayout());
                    Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));
                    content.setScrollableY(true);

                    content.add(new SpanLabel("Jobs data has been updated. This App will redirect to home screen so that you can use latest data."));
                    content.add(new SpanLabel(""));

                    if (!updatedJobs.isEmpty()) {
                        content.add(new SpanLabel(""));
                        content.add(new SpanLabel("Updated Jobs"));
                        for (Object s : updatedJobs) {
                            SpanLabel l = new SpanLabel("-" + s);
                            l.getTextAllStyles().setAlignment(Component.LEFT);
                            content.add(l);
                        }
                    }

                    contentPane.add("Center", content);
                    AppUtil.hideLoading();

                    Dialogs.showPanel("Job Updated", contentPane);

                    new HomeScreen();
                }

                // Success requires the refresh call to have returned a non-empty reply with result
                // code 1. A failed reply falls through to false without a message.
                return true;
            }

        } catch (Exception e) {
            Dialogs.showError("Download", "Failed to download data: " + e.getMessage());
        }
        return false;
    }

    /**
     * Runs three passes, each stopping the whole upload with false on the first failed call or
     * lookup: new Preventative jobs, new Breakdown jobs, then completed jobs not yet sent. Each
     * job goes out as one setMechanicData call whose payload is the job map serialised through
     * Result.fromContent. After the jobs, uploadCheckLists must succeed before the last sync date
     * is set and true is returned.
     */
    @Override
    public boolean uploadData() {
        Query query = new Query(QueryType.SELECT, JobsEntity.class);
        // jobRecordId 0 marks a job the server has not seen. addJob with complete false sends only
        // the fields needed to create it.
        query.addCondition(JobsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, 0);
        query.addCondition(JobsEntity.class, "jobType", ComparisonOperator.EQUALS, "Preventative");
        List jobList = null;
        try {
            jobList = this.selectList(query, JobsEntity.class);
        } catch (QueryException qe) {

        }
        if (jobList != null && !jobList.isEmpty()) {
            for (JobsEntity jobEntity : (List<JobsEntity>)jobList) {
                Map payload = new HashMap();
                this.addJob(jobEntity, payload, false);

                String payloadStr = Result.fromContent(payload).toString();
                ServerClient sc = ServerClient.getInstance(true);
                Map args = new HashMap();
                args.put("payload", payloadStr);
                List results = sc.callService("setMechanicData", true, args, (String)jobEntity.jobDescription.value);
                if (sc.getResultCode() != 1 || results == null || results.isEmpty() || ((Map) results.get(0)).isEmpty()) {
                    return false;
                }
                Map result = (Map) results.get(0);
                // The server id arrives as a string under emcRecordId; a reply without it stops
                // the upload.
                if (AppUtil.isEmpty((String) result.get("emcRecordId"))) {
                    return false;
                }
                query = new Query(QueryType.SELECT, JobsEntity.class);
                query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, jobEntity.recordId.value);

                JobsEntity entity = null;
                try {
                    entity = AppController.getDatabase().selectOne(query, JobsEntity.class);
                } catch (QueryException qe) {

                }
                if (entity == null) {
                    return false;
                }
                // Once jobRecordId is non-zero, the job no longer matches these first two passes
                // or the jobRecordId-0 rule in checkIncompleteJobs. It is therefore created on the
                // server only once.
                entity.jobRecordId.value = Integer.valueOf((String) result.get("emcRecordId"));
                try {
                    this.save(entity);
                } catch (WriteException we) {
                    Dialogs.showError("Upload", "Failed to upload data: " + we.getMessage());
                    return false;
                }
            }
        }

        query = new Query(QueryType.SELECT, JobsEntity.class);
        query.addCondition(JobsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, 0);
        query.addCondition(JobsEntity.class, "jobType", ComparisonOperator.EQUALS, "Breakdown");
        try {
            jobList = this.selectList(query, JobsEntity.class);
        } catch (QueryException qe) {

        }
        if (jobList != null && !jobList.isEmpty()) {
            for (JobsEntity jobEntity : (List<JobsEntity>)jobList) {
                Map payload = new HashMap();
                this.addJob(jobEntity, payload, false);

                String payloadStr = Result.fromContent(payload).toString();
                ServerClient sc = ServerClient.getInstance(true);
                Map args = new HashMap();
                args.put("payload", payloadStr);
                List results = sc.callService("setMechanicData", true, args, (String)jobEntity.jobDescription.value);
                if (sc.getResultCode() != 1 || results == null || results.isEmpty() || ((Map) results.get(0)).isEmpty()) {
                    return false;
                }
                Map result = (Map) results.get(0);
                if (AppUtil.isEmpty((String) result.get("emcRecordId"))) {
                    return false;
                }
                query = new Query(QueryType.SELECT, JobsEntity.class);
                query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, jobEntity.recordId.value);

                JobsEntity entity = null;
                try {
                    entity = AppController.getDatabase().selectOne(query, JobsEntity.class);
                } catch (QueryException qe) {

                }
                if (entity == null) {
                    return false;
                }
                entity.jobRecordId.value = Integer.valueOf((String) result.get("emcRecordId"));
                // Breakdown jobs also take their job number from the server reply, which the
                // Preventative pass does not store.
                entity.jobNumber.value = (String)result.get("jobNumber");
                try {
                    this.save(entity);
                } catch (WriteException we) {
                    Dialogs.showError("Upload", "Failed to upload data: " + we.getMessage());
                    return false;
                }
            }
        }

        // Third pass: completed jobs whose completedDate is null or zero, the same test
        // checkIncompleteJobs uses for unsent completed jobs.
        query = new Query(QueryType.SELECT, JobsEntity.class);
        query.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS, "Completed");
        try {
            jobList = this.selectList(query, JobsEntity.class);
        } catch (QueryException qe) {

        }
        if (jobList != null && !jobList.isEmpty()) {
            for (JobsEntity jobEntity : (List<JobsEntity>)jobList) {
                Long curTime = 0L;
                if (jobEntity.completedDate.value == null || curTime == ((Date)jobEntity.completedDate.value).getTime()) {
                    Map payload = new HashMap();
                    // With complete true the full job record is sent. Attachments, used assets,
                    // notes and used items are added under their own keys, each read by the job's
                    // local recordId; a failed select just leaves that part out.
                    this.addJob(jobEntity, payload, true);

                    query = new Query(QueryType.SELECT, AttachmentsEntity.class);
                    query.addCondition(AttachmentsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, jobEntity.recordId.value);
                    List attachmentList = null;
                    try {
                        attachmentList = this.selectList(query, AttachmentsEntity.class);
                    } catch (QueryException qe) {

                    }
                    this.addAttachments(attachmentList, payload);

                    query = new Query(QueryType.SELECT, UsedAssetsEntity.class);
                    query.addCondition(UsedAssetsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, jobEntity.recordId.value);
                    List assetList = null;
                    try {
                        assetList = this.selectList(query, UsedAssetsEntity.class);
                    } catch (QueryException qe) {

                    }
                    this.addAssets(assetList, payload);

                    query = new Query(QueryType.SELECT, NotesEntity.class);
                    query.addCondition(NotesEntity.class, "jobRecordId", ComparisonOperator.EQUALS, jobEntity.recordId.value);
                    List notesList = null;
                    try {
                        notesList = this.selectList(query, NotesEntity.class);
                    } catch (QueryException qe) {

                    }
                    this.addNotes(notesList, payload);

                    query = new Query(QueryType.SELECT, UsedItemsEntity.class);
                    query.addCondition(UsedItemsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, jobEntity.recordId.value);
                    List itemList = null;
                    try {
                        itemList = this.selectList(query, UsedItemsEntity.class);
                    } catch (QueryException qe) {

                    }
                    this.addItems(itemList, payload);

                    String payloadStr = Result.fromContent(payload).toString();
                    ServerClient sc = ServerClient.getInstance(true);
                    Map args = new HashMap();
                    args.put("payload", payloadStr);

                    List results = sc.callService("setMechanicData", true, args, (String)jobEntity.jobNumber.value);
                    if (sc.getResultCode() != 1 || results == null || results.isEmpty() || ((Map) results.get(0)).isEmpty()) {
                        return false;
                    }

                    // The reply may hold several maps. Each one with a filePath names a file to
                    // fetch back, saved as "<jobRecordId>_<fileName>"; for example, 5012 and
                    // pic.jpg give "5012_pic.jpg". Any recordID, parsed as a Double, becomes
                    // jobCompleteId, and the last one seen wins. A failed download aborts before
                    // the job is marked sent.
                    Long jobCompleteId = null;
                    for (Map result : (List<Map>)results) {
                        if (!AppUtil.isEmpty((String) result.get("filePath"))) {
                            String fileName = (String) result.get("filePath");
                            String module = (String) result.get("module");
                            String fName = (String) result.get("fileName");
                            if (result.containsKey("recordID")) {
                                jobCompleteId = ((Double)result.get("recordID")).longValue();
                            }
                            if (!sc.downloadFile(fileName, module, jobEntity.jobRecordId.value + "_" + fName)) {
                                return false;
                            }
                        } else if (result.containsKey("recordID")) {
                            jobCompleteId = ((Double) result.get("recordID")).longValue();
                        }
                    }

                    // jobUploaded is called only when some reply map carried recordID. Its reply
                    // and result code are not checked, so the job is still marked sent whatever
                    // that call returns.
                    if (jobCompleteId != null) {
                        ServerClient sc2 = ServerClient.getInstance(true);
                        Map args2 = new HashMap();
                        args2.put("jobType", jobEntity.jobType.getValue());
                        args2.put("completedId", jobCompleteId);
                        // A blank priority or team id is sent as "" rather than as the stored
                        // value.
                        args2.put("priority", AppUtil.isEmpty((String) jobEntity.jobPriority.getValue()) ? "" : jobEntity.jobPriority.getValue());
                        args2.put("teamId", AppUtil.isEmpty((String) jobEntity.teamId.getValue()) ? "" : jobEntity.teamId.getValue());
                        sc2.callService("jobUploaded", true, args2, (String)jobEntity.jobNumber.value);
                    }

                    query = new Query(QueryType.SELECT, JobsEntity.class);
                    query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, jobEntity.recordId.value);

                    JobsEntity entity = null;
                    try {
                        entity = AppController.getDatabase().selectOne(query, JobsEntity.class);
                    } catch (QueryException qe) {

                    }
                    if (entity == null) {
                        return false;
                    }
                    // Setting completedDate to now is what marks the job as uploaded. The next
                    // upload, the logout check and the download pruning all test this date, and
                    // the pruning deletes the job seven days later.
                    entity.completedDate.value = new Date();
                    entity.modifiedDate.value = new Date();
                    try {
                        this.save(entity);
                    } catch (WriteException we) {
                        Dialogs.showError("Upload", "Failed to upload data: " + we.getMessage());
                        return false;
                    }

                }
            }
        }

        // Checklists go up after all jobs. A failure returns false before setLastSyncDate, so the
        // last sync date only moves after a fully successful upload.
        if (!this.uploadCheckLists()) {
            return false;
        }

        AppController.setLastSyncDate(new Date());

        return true;
    }

    /**
     * Builds the "job" map inside payload. Without complete, it sends the creation fields with
     * readings "0.0", jobRecordId 0 and travelBuddy false. With complete, it sends status, reason,
     * readings, dates formatted by AppUtil.formatDate and times by AppUtil.formatTime, using ""
     * for each null date or time. Both forms set newTravel to true.
     */
    private void addJob(JobsEntity jobEntity, Map payload, boolean complete) {
        Map job = new HashMap();
        if (!complete) {
            job.put("assetNo", jobEntity.assetNo.value);
            job.put("jobDescription", jobEntity.jobDescription.value);
            job.put("jobType", jobEntity.jobType.value);
            job.put("startRead", "0.0");
            job.put("endRead", "0.0");
            job.put("travelBuddy", Boolean.FALSE);
            job.put("jobRecordId", 0);
            job.put("uniqueIDKey", jobEntity.jobMasterKey.value);
        } else {
            job.put("assetNo", jobEntity.assetNo.value);
            job.put("jobDescription", jobEntity.jobDescription.value);
            job.put("jobType", jobEntity.jobType.value);
            job.put("jobRecordId", jobEntity.jobRecordId.value);
            job.put("jobNumber", jobEntity.jobNumber.value);

            job.put("jobStatus", jobEntity.jobStatus.value);
            job.put("reasonCode", jobEntity.reasonCode.value);
            job.put("jobDate", jobEntity.jobDate.value == null ? "" : AppUtil.formatDate((Date) jobEntity.jobDate.value));

            // String.valueOf turns a null reading into the text "null", not an empty string.
            job.put("startRead", String.valueOf(jobEntity.startRead.value));
            job.put("endRead", String.valueOf(jobEntity.endRead.value));
            job.put("startDate", jobEntity.startDate.value == null ? "" : AppUtil.formatDate((Date) jobEntity.startDate.value));
            job.put("startTime", jobEntity.startTime.value == null ? "" : AppUtil.formatTime((Date) jobEntity.startTime.value));
            job.put("endDate", jobEntity.endDate.value == null ? "" : AppUtil.formatDate((Date) jobEntity.endDate.value));
            job.put("endTime", jobEntity.endTime.value == null ? "" : AppUtil.formatTime((Date) jobEntity.endTime.value));

            job.put("employeeId", jobEntity.employeeId.value);
            job.put("uniqueIDKey", jobEntity.jobMasterKey.value);
            // travelBuddy carries the entity's uniqueIDKey field, while the uniqueIDKey entry
            // above carries jobMasterKey.
            job.put("travelBuddy", jobEntity.uniqueIDKey.value);
            job.put("didYouTravelToJob", jobEntity.didYouTravelToJob.value);
            job.put("didYouUseOtherJobTravelDetails", jobEntity.didYouUseOtherJobTravelDetails.value);
            job.put("jobCompletedByMechDate", jobEntity.jobCompletedByMechDate.value != null ? AppUtil.formatDate((Date) jobEntity.jobCompletedByMechDate.value) : "");
        }
        job.put("newTravel", Boolean.TRUE);
        payload.put("job", job);
    }

    /**
     * Only the note text is sent. With no notes, the "notes" key is left out of the payload.
     */
    private void addNotes(List notesList, Map payload) {
        if (notesList != null && !notesList.isEmpty()) {
            List notes = new ArrayList();
            for (NotesEntity note : (List<NotesEntity>)notesList) {
                Map noteMap = new HashMap();
                noteMap.put("note", note.note.value);
                notes.add(noteMap);
            }
            payload.put("notes", notes);
        }
    }

    /**
     * The "attachments" key is set whenever the list is non-empty, even if every entry is skipped,
     * which sends an empty list. Attachments stored by downloadData carry emcFileName, and that is
     * what keeps them out.
     */
    private void addAttachments(List attachmentList, Map payload) {
        if (attachmentList != null && !attachmentList.isEmpty()) {
            List attachments = new ArrayList();
            for (AttachmentsEntity attachment : (List<AttachmentsEntity>)attachmentList) {
                // Attachments that came from the server are not sent back
                if (AppUtil.isEmpty((String) attachment.emcFileName.getValue())) {
                    Map attachMap = new HashMap();
                    attachMap.put("attachmentFilePath", attachment.attachmentFilePath.value);
                    attachMap.put("type", attachment.type.value);
                    attachments.add(attachMap);
                }
            }
            payload.put("attachments", attachments);
        }
    }

    /**
     * Sends one map per used asset, with readings as text, dates and times formatted or "",
     * employee, direction and fromJobKey. With no used assets, the "assets" key is left out.
     */
    private void addAssets(List assetList, Map payload) {
        if (assetList != null && !assetList.isEmpty()) {
            List assets = new ArrayList();
            for (UsedAssetsEntity asset : (List<UsedAssetsEntity>)assetList) {
                Map assetMap = new HashMap();
                assetMap.put("assetNo", asset.assetNo.value);
                assetMap.put("startRead", String.valueOf(asset.startRead.value));
                assetMap.put("endRead", String.valueOf(asset.endRead.value));
                assetMap.put("startDate", asset.startDate.value == null ? "" : AppUtil.formatDate((Date) asset.startDate.value));
                assetMap.put("startTime", asset.startTime.value == null ? "" : AppUtil.formatTime((Date) asset.startTime.value));
                assetMap.put("endDate", asset.endDate.value == null ? "" : AppUtil.formatDate((Date) asset.endDate.value));
                assetMap.put("endTime", asset.endTime.value == null ? "" : AppUtil.formatTime((Date) asset.endTime.value));
                assetMap.put("employeeId", asset.employeeId.value);
                assetMap.put("direction", asset.direction.value);
                assetMap.put("fromJobKey", asset.fromJobUniqueKey.value);
                assets.add(assetMap);
            }
            payload.put("assets", assets);
        }
    }

    /**
     * Sends every used-item row of the job, including the ones downloadData created with no
     * quantityUsed. Values go through String.valueOf, so null values become "null".
     */
    private void addItems(List itemList, Map payload) {
        if (itemList != null && !itemList.isEmpty()) {
            List items = new ArrayList();
            for (UsedItemsEntity item : (List<UsedItemsEntity>)itemList) {
                Map itemMap = new HashMap();
                itemMap.put("itemId", String.valueOf(item.itemId.value));
                itemMap.put("quantityUsed", String.valueOf(item.quantityUsed.value));
                itemMap.put("price", String.valueOf(item.servicePrice.value));
                itemMap.put("description", item.serviceDescription.value);
                itemMap.put("warehouse", item.warehouse.value);
                items.add(itemMap);
            }
            payload.put("items", items);
        }
    }

    /**
     * Replaces the checklist links for one asset from the checkLists list inside the given job or
     * asset map. Rows are split by the mechanic flag: job=true rows come from jobs and job=false
     * rows from assets, so an asset refresh leaves job links alone. With no checkLists key the
     * stored links are kept, while an empty list deletes them all. Failed deletes are ignored; a
     * failed save returns false.
     */
    private boolean saveAssetCheckLists(String assetNo, Map payload, boolean job) {
        List checkLists = (List)payload.get("checkLists");
        if (checkLists != null) {
            Query query = new Query(QueryType.SELECT, CheckListUtilization.class);
            query.addCondition(CheckListUtilization.class, "assetNumber", ComparisonOperator.EQUALS, assetNo);
            query.addCondition(CheckListUtilization.class, "mechanic", ComparisonOperator.EQUALS, job);

            List utilizationList = null;
            try {
                utilizationList = this.selectList(query, CheckListUtilization.class);
            } catch (QueryException qe) {

            }
            if (utilizationList != null && !utilizationList.isEmpty()) {
                for (CheckListUtilization utilization : (List<CheckListUtilization>)utilizationList) {
                    try {
                        this.delete(utilization);
                    } catch (WriteException we) {

                    }
                }
            }
            for (Map checkListMap : (List<Map>)checkLists) {
                CheckListUtilization utilization = new CheckListUtilization();
                utilization.assetNumber.value = assetNo;
                utilization.checkListId.value = checkListMap.get("checkListId");
                utilization.mechanic.value = job;
                try {
                    this.save(utilization);
                } catch (WriteException we) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Upserts a three-level checklist tree from the reply's checkLists. Masters are matched by
     * checkListId, lines by master recordId and sectionId, and details by line recordId and
     * checkId; each detail has three outcome rows. Each child reads its parent's recordId right
     * after the parent's save, so save must fill recordId on new rows. Returns false on the first
     * failed save or detail delete, and treats failed selects as missing rows.
     */
    private boolean saveCheckLists(Map payload) {
        List masterList = (List)payload.get("checkLists");
        if (masterList != null) {
            for (Map checkList : (List<Map>)masterList) {
                Query query = new Query(QueryType.SELECT, CheckListMaster.class);
                query.addCondition(CheckListMaster.class, "checkListId", ComparisonOperator.EQUALS, checkList.get("checkListId"));

                CheckListMaster checkListMaster = null;
                try {
                    checkListMaster = this.selectOne(query, CheckListMaster.class);
                } catch (QueryException qe) {

                }

                if (checkListMaster == null) {
                    checkListMaster = new CheckListMaster();
                }
                checkListMaster.checkListId.value = checkList.get("checkListId");
                checkListMaster.description.value = checkList.get("description");
                checkListMaster.operatorInterval.value = checkList.get("operatorInterval");
                checkListMaster.requiredType.value = checkList.get("requiredType");

                try {
                    this.save(checkListMaster);
                } catch (WriteException we) {
                    return false;
                }

                // lineUnique collects every sectionId sent for this master; lines not in it are
                // deleted after the loop.
                List linesList = (List)checkList.get("lines");
                if (linesList != null) {
                    List lineUnique = new ArrayList<String>();
                    for (Map lines : (List<Map>)linesList) {
                        query = new Query(QueryType.SELECT, CheckListLines.class);
                        query.addCondition(CheckListLines.class, "masterRecordId", ComparisonOperator.EQUALS, checkListMaster.recordId.getValue());
                        query.addCondition(CheckListLines.class, "sectionId", ComparisonOperator.EQUALS, lines.get("sectionId"));

                        CheckListLines checkListLine = null;
                        try {
                            checkListLine = this.selectOne(query, CheckListLines.class);
                        } catch (QueryException qe) {

                        }

                        if (checkListLine == null) {
                            checkListLine = new CheckListLines();
                        }
                        checkListLine.masterRecordId.value = checkListMaster.recordId.value;
                        checkListLine.sectionId.value = lines.get("sectionId");
                        checkListLine.description.value = lines.get("description");
                        checkListLine.checkOrder.value = lines.get("checkOrder");
                        checkListLine.instructions.value = lines.get("instructions");

                        try {
                            this.save(checkListLine);
                        } catch (WriteException we) {
                            return false;
                        }

                        // detailUnique collects every checkId sent for this line; details not in
                        // it are deleted after the loop.
                        List detailList = (List)lines.get("details");
                        if (detailList != null) {
                            List detailUnique = new ArrayList<String>();
                            for (Map details : (List<Map>)detailList) {
                                query = new Query(QueryType.SELECT, CheckListDetails.class);
                                query.addCondition(CheckListDetails.class, "linesRecordId", ComparisonOperator.EQUALS, checkListLine.recordId.getValue());
                                query.addCondition(CheckListDetails.class, "checkId", ComparisonOperator.EQUALS, details.get("checkId"));

                                CheckListDetails checkListDetails = null;
                                try {
                                    checkListDetails = this.selectOne(query, CheckListDetails.class);
                                } catch (QueryException qe) {

                                }

                                if (checkListDetails == null) {
                                    checkListDetails = new CheckListDetails();
                                }
                                checkListDetails.linesRecordId.value = checkListLine.recordId.value;
                                checkListDetails.checkId.value = details.get("checkId");
                                checkListDetails.description.value = details.get("description");
                                checkListDetails.checkOrder.value = details.get("checkOrder");

                                try {
                                    this.save(checkListDetails);
                                } catch (WriteException we) {
                                    return false;
                                }

                                // Each detail keeps exactly one outcome row per type, "Critical",
                                // "Finding" and "In Order", found by detail recordId and type.
                                // Their id and description come from criticalId/criticalDesc,
                                // findingId/findingDesc and inOrderId/inOrderDesc, and become null
                                // when those keys are absent.
                                query = new Query(QueryType.SELECT, CheckListOutcomes.class);
                                query.addCondition(CheckListOutcomes.class, "detailRecordID", ComparisonOperator.EQUALS, checkListDetails.recordId.getValue());
                                query.addCondition(CheckListOutcomes.class, "outcomeType", ComparisonOperator.EQUALS, "Critical");

                                CheckListOutcomes outcomes = null;
                                try {
                                    outcomes = this.selectOne(query, CheckListOutcomes.class);
                                } catch (QueryException qe) {

                                }

                                if (outcomes == null) {
                                    outcomes = new CheckListOutcomes();
                                    outcomes.detailRecordId.set(checkListDetails.recordId.getValue());
                                    outcomes.outcomeType.set("Critical");
                                }
                                outcomes.outcomeId.value = details.get("criticalId");
                                outcomes.outcomeDesc.value = details.get("criticalDesc");

                                try {
                                    this.save(outcomes);
                                } catch (WriteException we) {
                                    return false;
                                }

                                query = new Query(QueryType.SELECT, CheckListOutcomes.class);
                                query.addCondition(CheckListOutcomes.class, "detailRecordID", ComparisonOperator.EQUALS, checkListDetails.recordId.getValue());
                                query.addCondition(CheckListOutcomes.class, "outcomeType", ComparisonOperator.EQUALS, "Finding");

                                outcomes = null;
                                try {
                                    outcomes = this.selectOne(query, CheckListOutcomes.class);
                                } catch (QueryException qe) {

                                }

                                if (outcomes == null) {
                                    outcomes = new CheckListOutcomes();
                                    outcomes.detailRecordId.set(checkListDetails.recordId.getValue());
                                    outcomes.outcomeType.set("Finding");
                                }
                                outcomes.outcomeId.value = details.get("findingId");
                                outcomes.outcomeDesc.value = details.get("findingDesc");

                                try {
                                    this.save(outcomes);
                                } catch (WriteException we) {
                                    return false;
                                }

                                query = new Query(QueryType.SELECT, CheckListOutcomes.class);
                                query.addCondition(CheckListOutcomes.class, "detailRecordID", ComparisonOperator.EQUALS, checkListDetails.recordId.getValue());
                                query.addCondition(CheckListOutcomes.class, "outcomeType", ComparisonOperator.EQUALS, "In Order");

                                outcomes = null;
                                try {
                                    outcomes = this.selectOne(query, CheckListOutcomes.class);
                                } catch (QueryException qe) {

                                }

                                if (outcomes == null) {
                                    outcomes = new CheckListOutcomes();
                                    outcomes.detailRecordId.set(checkListDetails.recordId.getValue());
                                    outcomes.outcomeType.set("In Order");
                                }
                                outcomes.outcomeId.value = details.get("inOrderId");
                                outcomes.outcomeDesc.value = details.get("inOrderDesc");

                                try {
                                    this.save(outcomes);
                                } catch (WriteException we) {
                                    return false;
                                }

                                detailUnique.add((String) checkListDetails.checkId.getValue());
                            }

                            // A QueryException from this select or from either delete query ends
                            // pruning for this line silently. A failed delete of the detail itself
                            // returns false from the whole method.
                            query = new Query(QueryType.SELECT, CheckListDetails.class);
                            query.addCondition(CheckListDetails.class, "linesRecordId", ComparisonOperator.EQUALS, checkListLine.recordId.getValue());

                            // Details no longer sent by the server are removed with their checks and outcomes
                            try {
                                for (CheckListDetails detailRec : this.selectList(query, CheckListDetails.class)) {
                                    if (!detailUnique.contains((String)detailRec.checkId.getValue())) {
                                        // Recorded checks for a removed detail are matched by
                                        // checklist id, section id and check id, so only that
                                        // check's records go.
                                        query = new Query(QueryType.DELETE, AssetCheckList.class);
                                        query.addCondition(AssetCheckList.class, "checkListId", ComparisonOperator.EQUALS, checkListMaster.checkListId.getValue());
                                        query.addCondition(AssetCheckList.class, "sectionId", ComparisonOperator.EQUALS, checkListLine.sectionId.getValue());
                                        query.addCondition(AssetCheckList.class, "checkId", ComparisonOperator.EQUALS, detailRec.checkId.getValue());
                                        this.execute(query);

                                        query = new Query(QueryType.DELETE, CheckListOutcomes.class);
                                        query.addCondition(CheckListOutcomes.class, "detailRecordID", ComparisonOperator.EQUALS, detailRec.recordId.getValue());
                                        this.execute(query);

                                        try {
                                            this.delete(detailRec);
                                        } catch (WriteException we) {
                                            return false;
                                        }
                                    }
                                }
                            } catch (QueryException qe) {

                            }
                        }
                        lineUnique.add((String)checkListLine.sectionId.getValue());
                    }

                    // Lines of this master not sent in this download are removed together with the
                    // recorded checks of their section. A query failure stops this pruning
                    // silently.
                    query = new Query(QueryType.SELECT, CheckListLines.class);
                    query.addCondition(CheckListLines.class, "masterRecordId", ComparisonOperator.EQUALS, checkListMaster.recordId.getValue());

                    try {
                        for (CheckListLines lineRec : this.selectList(query, CheckListLines.class)) {
                            if (!lineUnique.contains((String)lineRec.sectionId.getValue())) {
                                query = new Query(QueryType.DELETE, AssetCheckList.class);
                                query.addCondition(AssetCheckList.class, "checkListId", ComparisonOperator.EQUALS, checkListMaster.checkListId.getValue());
                                query.addCondition(AssetCheckList.class, "sectionId", ComparisonOperator.EQUALS, lineRec.sectionId.getValue());
                                this.execute(query);
                                try {
                                    this.delete(lineRec);
                                } catch (WriteException we) {
                                    return false;
                                }
                            }
                        }
                    } catch (QueryException qe) {

                    }
                }
            }
        }
        return true;
    }

    /**
     * Uploads finished checks (masterDone true), with one call per checklist id. The returned map
     * may hold a "photo" id for the list photo and an id per checkId for check photos, and each is
     * fetched back as "<id>_Check_Photo". Local checks of a list are deleted only after its photos
     * succeed. Once a download has failed, ret stays false: later lists are still sent, but their
     * local checks are kept. Returns true when there is nothing to send, and false when reading or
     * deleting the local checks fails.
     */
    private boolean uploadCheckLists() {
        boolean ret = true;
        try {
            Query query = new Query(QueryType.SELECT, AssetCheckList.class);
            // Only checks whose masterDone flag is true are sent. An empty result runs no loop and
            // returns true without contacting the server.
            query.addCondition(AssetCheckList.class, "masterDone", ComparisonOperator.EQUALS, true);
            List assetList = AppController.getDatabase().selectList(query, AssetCheckList.class);

            if (assetList == null) {
                return true;
            }

            Map lists = new HashMap();
            Map photoLookups = new HashMap();
            Map checkLookups = new HashMap();
            // Checks are grouped by checklist id into three maps. lists holds the payload maps,
            // checkLookups holds the entities for later deletion, and photoLookups holds at most
            // one list photo. The photo is looked up only for the first check seen for a checklist
            // id, using that check's asset and group.
            for (AssetCheckList check : (List<AssetCheckList>)assetList) {
                List checks = (List)lists.get((String)check.checkListId.getValue());
                if (checks == null) {
                    checks = new ArrayList();
                    lists.put((String)check.checkListId.getValue(), checks);

                    query = new Query(QueryType.SELECT, AssetCheckListPhoto.class);
                    query.addCondition(AssetCheckListPhoto.class, "assetNo", ComparisonOperator.EQUALS, check.assetNo.getValue());
                    query.addCondition(AssetCheckListPhoto.class, "checkListId", ComparisonOperator.EQUALS, check.checkListId.getValue());
                    query.addCondition(AssetCheckListPhoto.class, "groupId", ComparisonOperator.EQUALS, check.groupId.getValue());

                    AssetCheckListPhoto photo = AppController.getDatabase().selectOne(query, AssetCheckListPhoto.class);
                    if (photo != null) {
                        photoLookups.put((String) check.checkListId.getValue(), photo);
                    }
                }

                List flagList = (List)checkLookups.get((String)check.checkListId.getValue());
                if (flagList == null) {
                    flagList = new ArrayList();
                    checkLookups.put((String) check.checkListId.getValue(), flagList);
                }

                Map checkRec = new HashMap();
                checkRec.put("group", check.groupId.getValue());
                checkRec.put("operator", Session.getEmployeeId());
                // checkDate is formatted with AppUtil.formatDate. recId sends the local record id
                // so the server can refer back to the row.
                checkRec.put("checkDate", AppUtil.formatDate((Date)check.checkedDate.getValue()));
                checkRec.put("asset", check.assetNo.getValue());
                checkRec.put("checkListId", check.checkListId.getValue());
                checkRec.put("sectionId", check.sectionId.getValue());
                checkRec.put("checkId", check.checkId.getValue());
                checkRec.put("outcome", check.outcome.getValue());
                checkRec.put("remarks", AppUtil.isEmpty((String)check.remarks.getValue()) ? "" : check.remarks.getValue());
                checkRec.put("recId", check.recordId.getValue());
                // createAttachment is true when the check has a local photo path.
                checkRec.put("createAttachment", !AppUtil.isEmpty((String)check.photoPath.getValue()));

                checks.add(checkRec);
                flagList.add(check);
            }

            for (Object o : lists.entrySet()) {
                Map.Entry<String, List<Map>> entry = (Map.Entry<String, List<Map>>)o;
                List<Map> checks = entry.getValue();
                AssetCheckListPhoto photo = (AssetCheckListPhoto)photoLookups.get(entry.getKey());

                Map updateRec = new HashMap();
                updateRec.put("checks", checks);
                if (photo != null) {
                    // The photo flag is added only when the checklist has a stored list photo.
                    updateRec.put("photo", true);
                }

                String payloadStr = Result.fromContent(updateRec).toString();
                Map args = new HashMap();
                args.put("payload", payloadStr);

                ServerClient sc = ServerClient.getInstance(true);
                List result = sc.callService("uploadCheckList", true, args);

                // A failed call returns false at once, so checklists later in the map are not sent
                // in this run.
                if (sc.getResultCode() != 1 || result == null || result.isEmpty()) {
                    return false;
                }
                Map photoResults = (Map)result.get(0);
                if (photoResults != null) {
                    Long photoId = null;
                    if (photoResults.containsKey("photo")) {
                        // The id comes back as a Double and is cast to long, so 77.0 becomes 77.
                        photoId = ((Double) photoResults.get("photo")).longValue();
                        if (!sc.downloadFile((String) photo.photoPath.getValue(), "Fixed Asset Maintenance", photoId + "_Check_Photo")) {
                            ret = false;
                        }
                    }

                    // Each check is deleted right after its own photo download, if it has one. A
                    // failed download breaks the loop, so checks earlier in the list are already
                    // deleted while that check and later ones stay.
                    if (ret) {
                        List checkLook = (List) checkLookups.get(entry.getKey());
                        if (checkLook != null) {
                            for (AssetCheckList check : (List<AssetCheckList>) checkLook) {
                                if (!AppUtil.isEmpty((String) check.photoPath.getValue())) {
                                    // A check photo id is looked up under the check's checkId. A
                                    // check with a photo path but no id in the reply is deleted
                                    // without a download.
                                    if (photoResults.containsKey((String) check.checkId.getValue())) {
                                        photoId = ((Double) photoResults.get(check.checkId.getValue())).longValue();
                                        if (!sc.downloadFile((String) check.photoPath.getValue(), "Fixed Asset Maintenance",
                                                photoId + "_Check_Photo")) {
                                            ret = false;
                                            break;
                                        }
                                    }
                                }
                                AppController.getDatabase().delete(check);
                            }

                            // The reply's "status" value is sent to checkListUploaded as recId,
                            // and its reply is not read. This also runs when the loop above
                            // stopped on a failed download.
                            String recId = (String) photoResults.get("status");
                            if (recId != null) {
                                Map updateRec2 = new HashMap();
                                updateRec2.put("recId", recId);

                                ServerClient sc2 = ServerClient.getInstance(true);
                                sc2.callService("checkListUploaded", true, updateRec2);
                            }
                        }
                    }
                }
            }
        } catch (QueryException qe) {
            // Query and write failures end the whole upload with false; checks already deleted
            // stay deleted.
            ret = false;
        } catch (WriteException we) {
            ret = false;
        }
        return ret;
    }
}
