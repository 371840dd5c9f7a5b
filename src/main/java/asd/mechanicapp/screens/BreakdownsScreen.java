/*
 * Lists open breakdown jobs as a two-column grid of buttons that each open BreakdownJobForm, with
 * a New button for NewBreakdownForm and a Back button to HomeScreen. The constructor stops until
 * the initial download is complete. It then loads jobs whose jobType is "Breakdown" and jobStatus
 * is "Open", ordered by asset number, and reads the "Show Asset Description in Dropdowns"
 * parameter. Both are done before buildContent runs, because buildJobItem reads them. Each job
 * button makes its own asset lookup to add the asset description, department, location and work
 * centre.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.JobsEntity;
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.GridLayout;
import app.main.AppController;
import app.model.core.AppParameter;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.util.ArrayList;
import java.util.List;

public class BreakdownsScreen extends BaseForm {

    /**
     * Set in the constructor, and replaced by an empty list on query failure so that buildContent
     * can loop without a null check.
     */
    private List<JobsEntity> breakdownJobs;

    /**
     * Becomes true only when the parameter exists, has a non-null value and that value is Boolean
     * true; otherwise it keeps the default false.
     */
    private boolean showAssetDescription;

    public BreakdownsScreen() {
        super("Breakdowns", true, false);

        // The constructor returns before loading anything, so the form never gets content.
        if(!AppController.isDownloadComplete()) {
            Dialogs.showMessage("Data Download", "Please wait for the initial data download to complete.");
            new HomeScreen();
            return;
        }

        Query query = new Query(QueryType.SELECT, JobsEntity.class);
        query.addCondition(JobsEntity.class, "jobType", ComparisonOperator.EQUALS, "Breakdown");
        query.addCondition(JobsEntity.class, "jobStatus", ComparisonOperator.EQUALS, "Open");
        query.orderBy(JobsEntity.class, "assetNo");

        try{
            breakdownJobs = AppController.getDatabase().selectList(query, JobsEntity.class);
        }catch(QueryException e){
            Dialogs.showMessage("Breakdowns", "Failed to load the breakdown jobs: " + e.getMessage());
            // After the error message the screen still opens, showing only the New button in the
            // grid.
            breakdownJobs = new ArrayList<>();
        }

        AppParameter param = AppController.getAppParameter("Show Asset Description in Dropdowns");

        if (param != null) {
            if (param.value.getValue() != null) {
                if ((Boolean) param.value.getValue()) {
                    showAssetDescription = true;
                }
            }
        }

        buildContent();
        showOrRevalidate();
    }


    private MultiButton buildJobItem(JobsEntity job) {

        Query query = new Query(QueryType.SELECT, AssetsEntity.class);

        query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS,
                job.assetNo.getValue());

        AssetsEntity asset = null;

        try{
            asset = AppController.getDatabase().selectOne(query,
                    AssetsEntity.class);
        }catch(QueryException e){
        }

        MultiButton button = new MultiButton();

        button.setTextLine1((String)job.jobNumber.value);

        String title = "";

        if (!AppUtil.isEmpty((String)job.assetNo.value)) title = (String)job.assetNo.value;

        // The asset description is preferred as the suffix, and assetName is used only when the
        // description is empty. The suffix is skipped when it equals the asset number, ignoring
        // case. Example: asset "P-12" with description "Pump" gives "P-12: Pump", but a
        // description of "p-12" leaves "P-12".
        if(showAssetDescription){
            if (asset != null){
                if (!AppUtil.isEmpty((String)asset.description.getValue())){
                    if (!title.equalsIgnoreCase(asset.description.getValue().toString())) {
                        title = title + ": " + (String) asset.description.getValue();
                    }
                }
                else if (!AppUtil.isEmpty((String)asset.assetName.getValue())) {
                    if (!title.equalsIgnoreCase(asset.assetName.getValue().toString())) {
                        title = title + ": " + (String) asset.assetName.getValue();
                    }
                }
            }
        }

        button.setTextLine2(title);

        String details = "";

        // Non-empty department, location and work centre are joined with " | ". The inner checks
        // stop a leading separator. Example: department "Maint", empty location and work centre
        // "WC1" give "Maint | WC1".
        if (asset != null){
            if (!AppUtil.isEmpty((String)asset.department.getValue())){
                if (!AppUtil.isEmpty(details)) {
                    details = details + " | ";
                }
                details = details + (String) asset.department.getValue();
            }
            if (!AppUtil.isEmpty((String)asset.location.getValue())){
                if (!AppUtil.isEmpty(details)) {
                    details = details + " | ";
                }
                details = details + (String) asset.location.getValue();
            }
            if (!AppUtil.isEmpty((String)asset.workCenter.getValue())){
                if (!AppUtil.isEmpty(details)) {
                    details = details + " | ";
                }
                details = details + (String) asset.workCenter.getValue();
            }
        }

        if (AppUtil.isEmpty(details)){
            details = (String)job.jobDescription.getValue();
        }else{
            button.setTextLine4((String)job.jobDescription.getValue());
        }

        button.setTextLine3(details);

        // A null errorStatus or "In Progress" in any case gets the red jobs icon, and any other
        // value gets the error icon. Each icon is scaled to an eighth of the form width.
        if(job.errorStatus.value == null) {
            button.setIcon(AppUtil.scaleImage(resources.getImage("jobs_icon_red.png"), getFormWidth()/8, 0));
        } else if(job.errorStatus.value != null && ((String)job.errorStatus.value).equalsIgnoreCase("In Progress")) {
            button.setIcon(AppUtil.scaleImage(resources.getImage("jobs_icon_red.png"), getFormWidth()/8, 0));
        } else {
            button.setIcon(AppUtil.scaleImage(resources.getImage("errorIcon.png"), getFormWidth()/8, 0));
        }

        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Captures the job parameter, which is effectively final because it is never
                // reassigned.
                new BreakdownJobForm(job);
            }
        });

        return button;
    }

    @Override
    protected void buildContent() {
        setLayout(new BorderLayout());

        Container grid = new Container(new GridLayout(2));
        grid.setScrollableY(true);

        for(JobsEntity job : breakdownJobs){
            grid.add(buildJobItem(job));
        }

        Button newButton = new Button("New");
        newButton.setIcon(AppUtil.scaleImage(resources.getImage("jobs.png"), getFormWidth()/8, 0));

        newButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new NewBreakdownForm();
            }
        });

        // Added after the job loop, so the New button always sits in the last grid cell.
        grid.add(newButton);

        add("Center", grid);

        // The Back button sits in the South of its own BorderLayout container, which in turn fills
        // the form's South region.
        Container south = new Container(new BorderLayout());
        Button backButton = new Button("Back");

        backButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new HomeScreen();
            }
        });

        south.add("South", backButton);

        add("South", south);
    }
}
