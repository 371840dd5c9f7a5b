/*
 * Lists the checklists of one asset that still have asset checklist rows not marked master-done,
 * and opens the section screen for the chosen one. buildContent gets the list from loadChecklists.
 * For each checklist it adds a button, and a tap runs a second query for that checklist's group id
 * on this asset. The id is passed to ChecklistSectionScreen together with the master record and
 * the job entity. Back and onBack go to ChecklistScreen when no job entity was given, and
 * otherwise to that job's details form.
 */
package asd.mechanicapp.checklist;

import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.checklist.AssetCheckList;
import asd.mechanicapp.entity.checklist.CheckListMaster;
import asd.mechanicapp.screens.ScheduledJobDetailsForm;

import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;


import java.util.ArrayList;
import java.util.List;
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

public class ChecklistScreen2 extends BaseForm {
    private String assetNo;
    private JobsEntity asset;

    public ChecklistScreen2(String assetNo, JobsEntity asset) {
        super("Checklists", true, false);
        this.assetNo = assetNo;
        this.asset = asset;

        buildContent();
        showOrRevalidate();
    }

    /**
     * Query errors are swallowed and a null result becomes an empty list, so the screen then shows
     * only the Back button; the loading indicator is hidden on both paths.
     */
    private List<CheckListMaster> loadChecklists() {
        AppUtil.showLoading();
        Query query = new Query(QueryType.SELECT, CheckListMaster.class);
        query.join(CheckListMaster.class, "checkListId", AssetCheckList.class, "checkListId");
        query.addCondition(AssetCheckList.class, "assetNo", ComparisonOperator.EQUALS, assetNo);
        query.addCondition(AssetCheckList.class, "masterDone", ComparisonOperator.EQUALS, Boolean.FALSE);
        // A master joined to several asset rows would appear once per row, so grouping on its
        // record id yields each checklist once.
        query.addGroupBy(CheckListMaster.class, "recordID");
        List<CheckListMaster> records = null;
        try {
            records = AppController.getDatabase().selectList(query, CheckListMaster.class);
        } catch (QueryException e) {}
        if(records == null) {
            AppUtil.hideLoading();
            return new ArrayList<CheckListMaster>();
        }
        AppUtil.hideLoading();
        return records;
    }

    @Override
    public void onBack() {
        if (asset == null) {
            new ChecklistScreen();
        } else {
            new ScheduledJobDetailsForm(asset);
        }
    }

    @Override
    protected void buildContent() {
        List<CheckListMaster> records = loadChecklists();

        Container centerList = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        centerList.setScrollableY(true);

        for(final CheckListMaster cm : records) {
            MultiButton button = new MultiButton();
            button.setTextLine1(cm.description.getValue());
            button.setTextLine2(cm.operatorInterval.getValue());
            button.setTextLine3(cm.requiredType.getValue());
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // look up the group id of this checklist for the asset
                    Query query = new Query(QueryType.SELECT, CheckListMaster.class);
                    query.join(CheckListMaster.class, "checkListId", AssetCheckList.class, "checkListId");
                    query.addCondition(AssetCheckList.class, "assetNo", ComparisonOperator.EQUALS, assetNo);
                    query.addCondition(CheckListMaster.class, "checkListId", ComparisonOperator.EQUALS, cm.checkListId.getValue());
                    query.addGroupBy(AssetCheckList.class, "groupId");
                    // Only the group id column is selected and grouped, so each distinct group
                    // comes back once; only the first value returned is used.
                    query.addSelectColumn(AssetCheckList.class, "groupId");
                    Object[] records = null;
                    try {
                        records = AppController.getDatabase().selectValues(query, AssetCheckList.class);
                    } catch (QueryException ex) {}
                    // An empty result, a failed query or a blank first value shows a message and
                    // keeps the user on this screen; the value is cast to String.
                    if (records == null || records.length == 0 || AppUtil.isEmpty((String) records[0])) {
                        Dialogs.showMessage("Checklist", "Failed to find the Group Id for the checklist.");
                    } else {
                        new ChecklistSectionScreen(assetNo, cm, (String) records[0], asset);
                    }
                }
            });
            centerList.add(button);
        }

        Button back = new Button("Back");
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

        setLayout(new BorderLayout());
        add("Center", centerList);
        add("South", back);
    }
}
