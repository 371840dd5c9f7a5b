/*
 * Shows the sections of one checklist for an asset, split into open and completed, plus an
 * optional photo step, and closes the checklist when Done is pressed. The constructor fetches the
 * photo record for the asset, checklist and group, then builds the content. loadSections supplies
 * the section lines, and each line is checked by its own query for asset rows whose line is not
 * done. Open sections open ChecklistDetailPage, while completed ones only show a message. Done
 * needs a photo when a photo record exists and an outcome on every unfinished row. It then marks
 * the rows done, stores a CompletedCheckLists entry and leaves the screen.
 */
package asd.mechanicapp.checklist;

import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.checklist.AssetCheckList;
import asd.mechanicapp.entity.checklist.AssetCheckListPhoto;
import asd.mechanicapp.entity.checklist.CheckListDetails;
import asd.mechanicapp.entity.checklist.CheckListLines;
import asd.mechanicapp.entity.checklist.CheckListMaster;
import asd.mechanicapp.entity.checklist.CompletedCheckLists;
import asd.mechanicapp.screens.ScheduledJobDetailsForm;

import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;


import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

public class ChecklistSectionScreen extends BaseForm {

    private String assetNo;
    private CheckListMaster checklistRecord;
    private String groupId;
    private JobsEntity asset;
    /**
     * Null when no matching photo record exists or its query fails; the photo button and the photo
     * check on Done are then skipped.
     */
    private AssetCheckListPhoto assetChecklist;

    public ChecklistSectionScreen(String assetNo, CheckListMaster checklistRecord, String groupId, JobsEntity asset) {
        super("Checklists", true, false);
        this.assetNo = assetNo;
        this.checklistRecord = checklistRecord;
        this.groupId = groupId;
        this.asset = asset;

        // This lookup must run before buildContent, which reads assetChecklist to place the photo
        // button.
        Query query = new Query(QueryType.SELECT, AssetCheckListPhoto.class);
        query.addCondition(AssetCheckListPhoto.class, "assetNo", ComparisonOperator.EQUALS, assetNo);
        query.addCondition(AssetCheckListPhoto.class, "checkListId", ComparisonOperator.EQUALS, checklistRecord.checkListId.getValue());
        query.addCondition(AssetCheckListPhoto.class, "groupId", ComparisonOperator.EQUALS, groupId);
        try {
            assetChecklist = AppController.getDatabase().selectOne(query, AssetCheckListPhoto.class);
        } catch (QueryException e) {}

        buildContent();
        showOrRevalidate();
    }

    /**
     * Joins the lines to their master by record id and to asset rows by checklist id and section
     * id, keeping rows not master-done. Grouping on the line's record id shows each line once even
     * when several asset rows match, and the lines are ordered by checkOrder. Errors and a null
     * result give an empty list.
     */
    private List<CheckListLines> loadSections() {
        AppUtil.showLoading();
        Query query = new Query(QueryType.SELECT, CheckListLines.class);
        query.join(CheckListLines.class,"masterRecordId", CheckListMaster.class, "recordID");
        query.join(CheckListMaster.class, "checkListId", AssetCheckList.class, "checkListId");
        query.join(CheckListLines.class, "sectionId", AssetCheckList.class, "sectionId");
        query.addCondition(CheckListMaster.class, "recordID", ComparisonOperator.EQUALS, checklistRecord.recordId.getValue());
        query.addCondition(AssetCheckList.class, "masterDone", ComparisonOperator.EQUALS, Boolean.FALSE);
        query.addGroupBy(CheckListLines.class, "recordID");
        query.orderBy(CheckListLines.class, "checkOrder");
        List<CheckListLines> records = null;
        try {
            records = AppController.getDatabase().selectList(query, CheckListLines.class);
        } catch (QueryException e) {}
        if(records == null) {
            AppUtil.hideLoading();
            return new ArrayList<CheckListLines>();
        }
        AppUtil.hideLoading();
        return records;
    }

    /**
     * With no job entity this returns to ChecklistScreen2 for the asset, and otherwise to the
     * job's details form.
     */
    @Override
    public void onBack() {
        if (asset == null) {
            new ChecklistScreen2(assetNo, asset);
        } else {
            new ScheduledJobDetailsForm(asset);
        }
    }

    @Override
    protected void buildContent() {
        List<CheckListLines> records = loadSections();
        final List<CheckListLines> completedRecords = new ArrayList<CheckListLines>();
        final List<CheckListLines> openRecords = new ArrayList<CheckListLines>();

        // One button object is added at most once. It goes before the open sections when no photo
        // is stored yet, or after them in green once a path exists; the two conditions exclude
        // each other.
        final MultiButton photoButton = new MultiButton();
        photoButton.setTextLine1("Photo");
        photoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new ChecklistPhotoScreen(assetNo, checklistRecord, assetChecklist, asset);
            }
        });

        // a section is still open while it has lines that are not done yet
        for (final CheckListLines s : records) {
            // Only emptiness matters, so only recordID is selected. A failed query leaves check
            // null, and the section is then listed as completed.
            Query query = new Query(QueryType.SELECT, AssetCheckList.class);
            query.addCondition(AssetCheckList.class, "assetNo", ComparisonOperator.EQUALS, assetNo);
            query.addCondition(AssetCheckList.class, "checkListId", ComparisonOperator.EQUALS, checklistRecord.checkListId.getValue());
            query.addCondition(AssetCheckList.class, "sectionId", ComparisonOperator.EQUALS, s.sectionId.getValue());
            query.addCondition(AssetCheckList.class, "masterDone", ComparisonOperator.EQUALS, Boolean.FALSE);
            query.addCondition(AssetCheckList.class, "lineDone", ComparisonOperator.EQUALS, Boolean.FALSE);
            query.addSelectColumn(AssetCheckList.class, "recordID");
            List<AssetCheckList> check = null;
            try {
                check =  AppController.getDatabase().selectRows(query);
            } catch (QueryException e) {}
            if (check == null || check.isEmpty()) {
                completedRecords.add(s);
            } else {
                openRecords.add(s);
            }
        }

        Container centerList = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        centerList.setScrollableY(true);

        // A pending photo step is placed at the top so it is seen before the open sections.
        if (assetChecklist != null && (AppUtil.isEmpty(assetChecklist.photoPath.getValue()))) {
            centerList.add(photoButton);
        }

        for (final CheckListLines s : openRecords) {
            MultiButton button = new MultiButton();
            button.setTextLine1(s.description.getValue());
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The group id received by this screen is passed on, together with the master
                    // record and the chosen line.
                    new ChecklistDetailPage(assetNo, checklistRecord, s, groupId, asset);
                }
            });
            centerList.add(button);
        }

        if (assetChecklist != null && (!AppUtil.isEmpty(assetChecklist.photoPath.getValue()))) {
            photoButton.setUIID("MultiButtonGreen");
            centerList.add(photoButton);
        }

        for (CheckListLines s : completedRecords) {
            MultiButton button = new MultiButton();
            button.setTextLine1(s.description.getValue());
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Dialogs.showMessage("Checklist", "The selected line has already been completed.");
                }
            });
            // The green style marks finished sections and matches the photo button once a photo
            // exists.
            button.setUIID("MultiButtonGreen");
            centerList.add(button);
        }

        Button done = new Button("Done");
        done.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Every exit from this handler hides the loading indicator before it shows a
                // dialog or navigates.
                AppUtil.showLoading();
                // The photo is required only when a photo record was found for this asset,
                // checklist and group.
                if (assetChecklist != null) {
                    if (AppUtil.isEmpty(assetChecklist.photoPath.getValue())) {
                        AppUtil.hideLoading();
                        Dialogs.showMessage("Photo", "Please take a photo of the assets reading.");
                        return;
                    }
                }

                // This fetches every row of the checklist for the asset that is not master-done,
                // across all sections, with no group condition.
                Query query = new Query(QueryType.SELECT, AssetCheckList.class);
                query.addCondition(AssetCheckList.class, "assetNo", ComparisonOperator.EQUALS, assetNo);
                query.addCondition(AssetCheckList.class, "checkListId", ComparisonOperator.EQUALS, checklistRecord.checkListId.getValue());
                query.addCondition(AssetCheckList.class, "masterDone", ComparisonOperator.EQUALS, Boolean.FALSE);
                List<AssetCheckList> records = null;
                try {
                    records =  AppController.getDatabase().selectList(query, AssetCheckList.class);
                } catch (QueryException ex) {}
                if (records == null || records.isEmpty()) {
                    AppUtil.hideLoading();
                    Dialogs.showMessage("Checklist", "Failed to find the asset checklist record.");
                } else {
                    // every check needs an outcome before the checklist can be closed
                    for (AssetCheckList a : records) {
                        // The first row without an outcome stops the close. Its check and section
                        // are looked up only for the message, and the raw check id or section id
                        // is used when a lookup returns nothing.
                        if(AppUtil.isEmpty(a.outcome.getValue())) {
                            Query query1 = new Query(QueryType.SELECT, CheckListDetails.class);
                            query1.addCondition(CheckListDetails.class, "checkId", ComparisonOperator.EQUALS, a.checkId.getValue());
                            CheckListDetails c = null;
                            try {
                                c = AppController.getDatabase().selectOne(query1, CheckListDetails.class);
                            } catch (QueryException ex) {}
                            Query query2 = new Query(QueryType.SELECT, CheckListLines.class);
                            query2.addCondition(CheckListLines.class, "sectionId", ComparisonOperator.EQUALS, a.sectionId.getValue());
                            CheckListLines line = null;
                            try {
                                line = AppController.getDatabase().selectOne(query2, CheckListLines.class);
                            } catch (QueryException ex) {}
                            AppUtil.hideLoading();
                            Dialogs.showMessage("Checklist", "Check " + (c == null ? a.checkId.getValue() : c.description.getValue())
                                    + " in section " + (line == null ? a.sectionId.getValue() : line.description.getValue()) + " has not been done yet.");
                            return;
                        }
                    }
                    // Runs only after every row has an outcome. A save failure stops at that row,
                    // and rows saved before it stay marked done.
                    for (AssetCheckList a : records) {
                        try {
                            a.lineDone.set(Boolean.TRUE);
                            a.masterDone.set(Boolean.TRUE);
                            AppController.getDatabase().save(a);
                        } catch (WriteException ex) {
                            AppUtil.hideLoading();
                            Dialogs.showMessage("Checklist", "Failed to save the asset checklist line.");
                            return;
                        }
                    }
                    // One Date supplies both the date and the time fields, so they describe the
                    // same instant.
                    Date dt = new Date();
                    CompletedCheckLists compCL = new CompletedCheckLists();
                    compCL.assetNo.set(assetNo);
                    compCL.checkListId.set(checklistRecord.checkListId.getValue());
                    compCL.checkedDate.set(AppUtil.formatDate(dt));
                    compCL.checkedTime.set(AppUtil.formatTime(dt));
                    // A failure to save the completion entry is ignored, and the screen still
                    // navigates away.
                    try {
                        AppController.getDatabase().save(compCL);
                    } catch (WriteException ex) {}
                    AppUtil.hideLoading();
                    // After a successful close this goes to ChecklistScreen without a job entity,
                    // or to the job's details form otherwise.
                    if (asset == null) {
                        new ChecklistScreen();
                    } else {
                        new ScheduledJobDetailsForm(asset);
                    }
                    return;
                }
            }
        });

        final Button back = new Button("Back");
        back.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (asset == null) {
                    new ChecklistScreen();
                } else {
                    new ScheduledJobDetailsForm(asset);
                }
            }
        });

        // Done is stacked above Back in the south area.
        Container buttonPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        buttonPanel.add(done);
        buttonPanel.add(back);

        setLayout(new BorderLayout());
        add("Center", centerList);
        add("South", buttonPanel);
    }
}
