/*
 * Walks a mechanic through the still-open checks of one checklist section for one asset, showing
 * one check per screen. The constructor loads the unanswered checks. Then loadOutcomes picks the
 * current check by detailIndex and fills the description-to-id map, and buildContent turns that
 * map into a dropdown prefilled from the asset's stored row. Next and Back both pass the chosen
 * outcome, remarks and photoPath to validateOutcome, which writes the row. Once every check in the
 * section has an outcome, validateOutcome marks the section's rows done and returns to
 * ChecklistSectionScreen. detailIndex, currentDetail, outcomesById and photoPath are shared
 * between these steps, so loadOutcomes must run before each buildContent.
 */
package asd.mechanicapp.checklist;

import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.checklist.AssetCheckList;
import asd.mechanicapp.entity.checklist.CheckListDetails;
import asd.mechanicapp.entity.checklist.CheckListLines;
import asd.mechanicapp.entity.checklist.CheckListMaster;
import asd.mechanicapp.entity.checklist.CheckListOutcomes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.codename1.components.SpanLabel;
import com.codename1.io.FileSystemStorage;
import com.codename1.ui.Button;
import com.codename1.ui.ComboBox;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.GridLayout;
import com.codename1.ui.list.DefaultListModel;
import com.codename1.ui.Component;

public class ChecklistDetailPage extends BaseForm {
    private CheckListDetails currentDetail;
    /**
     * Position in details of the check on screen; Next advances it and wraps it back to 0 past the
     * end.
     */
    private int detailIndex;
    private List<CheckListDetails> details;
    /**
     * Maps each outcome description shown in the dropdown to its outcome id, in the order the
     * query returned the rows.
     */
    private Map<String, String> outcomesById;
    /**
     * Path of the photo shown for the current check; only attachPhoto sets it, after the image
     * opened, and Next clears it.
     */
    private String photoPath;
    private TextArea remarksField;
    private Label photoView;
    private String assetNumber;
    private CheckListMaster checkListRecord;
    private CheckListLines sectionRecord;
    private String sourceId;
    private Button photoButton;
    private JobsEntity navigator;

    public ChecklistDetailPage(String assetNumber, CheckListMaster checkListRecord, CheckListLines sectionRecord, String sourceId, JobsEntity navigator) {
        super((String) sectionRecord.description.getValue(), true, false);
        this.assetNumber = assetNumber;
        this.checkListRecord = checkListRecord;
        this.sectionRecord = sectionRecord;
        this.sourceId = sourceId;
        this.navigator = navigator;
        this.detailIndex = 0;

        // Leaving this page is done by constructing ChecklistSectionScreen, after which the
        // constructor returns without building any content.
        this.details = loadCheckListDetails();
        if (this.details == null || this.details.isEmpty()) {
            Dialogs.showMessage("Check List", "No Check List Details Found");
            new ChecklistSectionScreen(assetNumber, checkListRecord, sourceId, navigator);
        } else {
            loadOutcomes();
            // outcomesById stays null when loadOutcomes failed and already opened the section
            // screen, so the form is built only when outcomes exist.
            if (this.outcomesById != null) {
                buildContent();
                showOrRevalidate();
            }
        }

    }

    /**
     * Returns true only when the caller should carry on: either the answer was saved and the
     * section still has unanswered checks, or isBack is set and no outcome was chosen, in which
     * case nothing is saved. It returns false on any failed check, lookup or write. It also
     * returns false after completing the section, because it has already opened
     * ChecklistSectionScreen itself and the caller must not rebuild this form.
     */
    private boolean validateOutcome(CheckListDetails currentDetail, String outcome, String remarks, String photoPath, boolean isBack) {
        boolean validated = true;

        // Every branch below hides the loading indicator again before it shows a message or
        // returns.
        AppUtil.showLoading();
        // The dropdown's placeholder counts as no selection, so leaving via Back without a choice
        // is allowed and saves nothing.
        if (AppUtil.isEmpty(outcome) || "Please Select...".equalsIgnoreCase(outcome)) {
            AppUtil.hideLoading();
            if (!isBack) {
                Dialogs.showMessage("Outcome", "Please select the check outcome from the dropdown.");
                validated = false;
            }
        } else {

            Query outcomeQuery = new Query(QueryType.SELECT, CheckListOutcomes.class);
            // outcomesById turns the chosen description back into its id, and this check's record
            // id together with that outcome id selects the outcome row whose type decides what
            // else is required.
            outcomeQuery.addCondition(CheckListOutcomes.class, "detailRecordID", ComparisonOperator.EQUALS, this.currentDetail.recordId.getValue());
            outcomeQuery.addCondition(CheckListOutcomes.class, "outcomeId", ComparisonOperator.EQUALS, this.outcomesById.get(outcome));
            CheckListOutcomes selectedOutcome = null;
            try {
                selectedOutcome = AppController.getDatabase().selectOne(outcomeQuery, CheckListOutcomes.class);
            } catch (QueryException e) {
            }

            if (selectedOutcome == null) {
                AppUtil.hideLoading();
                Dialogs.showMessage("Outcome", "Failed to find the selected outcome.");
                validated = false;
            } else {

                // Any type other than In Order needs both remarks and a photo; remarks are checked
                // first, so an answer missing both reports only the remarks.
                if (!"In Order".equals((String) selectedOutcome.outcomeType.getValue())) {
                    if (AppUtil.isEmpty(remarks)) {
                        AppUtil.hideLoading();
                        Dialogs.showMessage("Outcome", "The selected outcome is of a " + (String) selectedOutcome.outcomeType.getValue() + " type. Please enter a remarks.");
                        validated = false;
                    } else if (AppUtil.isEmpty(photoPath)) {
                        AppUtil.hideLoading();
                        Dialogs.showMessage("Outcome",
                                "The selected outcome is of a " + (String) selectedOutcome.outcomeType.getValue() + " type. Please add a photo.");
                        validated = false;
                    }
                }

                if (validated) {
                    // Finds this asset's open row for the exact check (asset, checklist, section,
                    // check, masterDone false); the answer is written onto that existing row,
                    // never a new one.
                    Query checkListQuery = new Query(QueryType.SELECT, AssetCheckList.class);
                    checkListQuery.addCondition(AssetCheckList.class, "assetNo", ComparisonOperator.EQUALS, this.assetNumber);
                    checkListQuery.addCondition(AssetCheckList.class, "checkListId", ComparisonOperator.EQUALS, checkListRecord.checkListId.getValue());
                    checkListQuery.addCondition(AssetCheckList.class, "sectionId", ComparisonOperator.EQUALS, sectionRecord.sectionId.getValue());
                    checkListQuery.addCondition(AssetCheckList.class, "checkId", ComparisonOperator.EQUALS, currentDetail.checkId.getValue());
                    checkListQuery.addCondition(AssetCheckList.class, "masterDone", ComparisonOperator.EQUALS, Boolean.FALSE);

                    AssetCheckList assetCheckList = null;
                    try {
                        assetCheckList = AppController.getDatabase().selectOne(checkListQuery, AssetCheckList.class);
                    } catch (QueryException e) {
                    }
                    if (assetCheckList == null) {
                        AppUtil.hideLoading();
                        Dialogs.showMessage("Checklist", "Failed to save the asset checklist record.");
                        validated = false;
                    } else {

                        assetCheckList.outcome.set(this.outcomesById.get(outcome));
                        assetCheckList.remarks.set(remarks);
                        assetCheckList.photoPath.set(photoPath);
                        // detailDone true drops this check from later loadCheckListDetails
                        // results, which only include rows where it is still false.
                        assetCheckList.detailDone.set(Boolean.TRUE);
                        try {
                            AppController.getDatabase().save(assetCheckList);
                        } catch (WriteException e) {
                            AppUtil.hideLoading();
                            Dialogs.showMessage("Checklist", "Failed to save the asset checklist record.");
                            validated = false;
                        }

                        if (validated) {
                            // Same filter as above without checkId, so it returns every open row
                            // of the section, including the one just saved.
                            Query assetCheckListQuery = new Query(QueryType.SELECT, AssetCheckList.class);
                            assetCheckListQuery.addCondition(AssetCheckList.class, "assetNo", ComparisonOperator.EQUALS, this.assetNumber);
                            assetCheckListQuery.addCondition(AssetCheckList.class, "checkListId", ComparisonOperator.EQUALS, checkListRecord.checkListId.getValue());
                            assetCheckListQuery.addCondition(AssetCheckList.class, "sectionId", ComparisonOperator.EQUALS, sectionRecord.sectionId.getValue());
                            assetCheckListQuery.addCondition(AssetCheckList.class, "masterDone", ComparisonOperator.EQUALS, Boolean.FALSE);
                            List<AssetCheckList> assetCheckLists = null;
                            try {
                                assetCheckLists = AppController.getDatabase().selectList(assetCheckListQuery, AssetCheckList.class);
                            } catch (QueryException e) {
                            }
                            if (assetCheckLists == null || assetCheckLists.isEmpty()) {
                                AppUtil.hideLoading();
                                Dialogs.showMessage("Checklist", "Failed to find the asset checklist record.");
                                validated = false;
                            } else {

                                // The section is complete once every check in it has an outcome
                                boolean completeSection = true;
                                for (AssetCheckList checkList : assetCheckLists) {
                                    if (AppUtil.isEmpty((String) checkList.outcome.getValue())) {
                                        completeSection = false;
                                        break;
                                    }
                                }

                                // Example: in a section of three checks where two were answered
                                // earlier, saving the third leaves no empty outcome, so all three
                                // rows get lineDone and the user returns to the section list. With
                                // one still empty, the method returns true and the caller moves
                                // on.
                                if (!completeSection) {
                                    AppUtil.hideLoading();
                                    validated = true;
                                } else {
                                    // A failed write stops the loop, so rows saved before it keep
                                    // lineDone true and the remaining rows stay false.
                                    for (AssetCheckList checkList : assetCheckLists) {
                                        try {
                                            checkList.lineDone.set(Boolean.TRUE);
                                            AppController.getDatabase().save(checkList);
                                        } catch (WriteException e) {
                                            AppUtil.hideLoading();
                                            Dialogs.showMessage("Checklist", "Failed to save the asset checklist line.");
                                            validated = false;
                                            break;
                                        }
                                    }

                                    if (validated) {
                                        AppUtil.hideLoading();
                                        new ChecklistSectionScreen(this.assetNumber, checkListRecord, this.sourceId, this.navigator);
                                        // False here stops the Next handler from advancing and
                                        // rebuilding, and stops the Back handler from opening the
                                        // section screen a second time.
                                        validated = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        return validated;
    }

    /**
     * Returns the checks of sectionRecord that still have an open, unanswered AssetCheckList row
     * for this asset, ordered by checkOrder. A failed query yields an empty list, so callers never
     * receive null.
     */
    private List<CheckListDetails> loadCheckListDetails() {
        AppUtil.showLoading();
        // Checks of this section that still have an open, unanswered asset checklist line
        Query detailsQuery = new Query(QueryType.SELECT, CheckListDetails.class);
        // The joins link each detail, through its section line and checklist master, to the asset
        // rows with the same checklist, section and check ids.
        detailsQuery.join(CheckListDetails.class, "linesRecordId", CheckListLines.class, "recordID");
        detailsQuery.join(CheckListLines.class, "masterRecordId", CheckListMaster.class, "recordID");
        detailsQuery.join(CheckListMaster.class, "checkListId", AssetCheckList.class, "checkListId");
        detailsQuery.join(CheckListLines.class, "sectionId", AssetCheckList.class, "sectionId");
        detailsQuery.join(CheckListDetails.class, "checkId", AssetCheckList.class, "checkId");
        detailsQuery.addCondition(CheckListLines.class, "recordID", ComparisonOperator.EQUALS, sectionRecord.recordId.getValue());
        detailsQuery.addCondition(AssetCheckList.class, "detailDone", ComparisonOperator.EQUALS, Boolean.FALSE);
        detailsQuery.addCondition(AssetCheckList.class, "assetNo", ComparisonOperator.EQUALS, this.assetNumber);
        detailsQuery.addCondition(AssetCheckList.class, "masterDone", ComparisonOperator.EQUALS, Boolean.FALSE);
        // Grouping by the detail's record id keeps one entry per check even when several asset
        // rows match the joins.
        detailsQuery.addGroupBy(CheckListDetails.class, "recordID");
        detailsQuery.orderBy(CheckListDetails.class, "checkOrder");

        List<CheckListDetails> checkDetails = null;
        try {
            checkDetails = AppController.getDatabase().selectList(detailsQuery, CheckListDetails.class);
        } catch (QueryException e) {
        }
        if (checkDetails == null) {
            AppUtil.hideLoading();
            return new ArrayList<>();
        } else {
            AppUtil.hideLoading();
            return checkDetails;
        }
    }

    /**
     * Sets currentDetail from detailIndex and rebuilds outcomesById from that check's outcome
     * rows. On an index out of range, a null entry or no outcomes, it opens the section screen
     * instead and leaves outcomesById as it was.
     */
    private void loadOutcomes() {
        if (this.detailIndex < 0 || this.detailIndex >= this.details.size()) {
            Dialogs.showMessage("Check List", "Invalid check list detail index");
            new ChecklistSectionScreen(this.assetNumber, this.checkListRecord, this.sourceId, this.navigator);
        } else {

            this.currentDetail = this.details.get(this.detailIndex);
            if (this.currentDetail == null) {
                Dialogs.showMessage("Check List", "Invalid check list detail index");
                new ChecklistSectionScreen(this.assetNumber, this.checkListRecord, this.sourceId, this.navigator);
            } else {

                Query outcomesQuery = new Query(QueryType.SELECT, CheckListOutcomes.class);
                outcomesQuery.addCondition(CheckListOutcomes.class, "detailRecordID", ComparisonOperator.EQUALS, this.currentDetail.recordId.getValue());

                List<CheckListOutcomes> outcomeRows = null;
                try {
                    outcomeRows = AppController.getDatabase().selectList(outcomesQuery, CheckListOutcomes.class);
                } catch (QueryException e) {
                }
                if (outcomeRows == null || outcomeRows.isEmpty()) {
                    Dialogs.showMessage("Check List", "No outcomes found.");
                    new ChecklistSectionScreen(this.assetNumber, this.checkListRecord, this.sourceId, this.navigator);
                } else {

                    // A LinkedHashMap keeps the rows' order for the dropdown. Rows sharing a
                    // description collapse into one entry, and the last row's id wins.
                    this.outcomesById = new LinkedHashMap<>();

                    for (CheckListOutcomes outcome : outcomeRows) {
                        this.outcomesById.put((String) outcome.outcomeDesc.getValue(), (String) outcome.outcomeId.getValue());
                    }
                }
            }
        }
    }

    /**
     * Loads the image at photoPath, scales it to the display width and shows it in photoView. A
     * null or blank path is ignored, leaving any photo already shown in place.
     */
    private void attachPhoto(String photoPath) {
        if (photoPath != null && photoPath.trim().length() > 0) {
            Image photo = null;
            try {
                photo = Image.createImage(FileSystemStorage.getInstance().openInputStream(photoPath));
            } catch (IOException e) {
                Dialogs.showMessage("Photo", "Failed to save the photo. Please try again.");
                return;
            }

            // Scale the photo relative to the display width
            double ratio = Integer.valueOf(Display.getInstance().getDisplayWidth()).doubleValue() / Integer.valueOf(photo.getWidth()).doubleValue();
            // The path is stored only after the image opened, so a failed load keeps the previous
            // photo and path.
            this.photoPath = photoPath;
            // Example: a 2160 by 1620 photo on a 1080 pixel wide display gives ratio 0.5 and is
            // shown at 1080 by 810; a narrower photo is scaled up by the same rule.
            photoView.setIcon(photo.scaled(Double.valueOf(Integer.valueOf(photo.getWidth()).doubleValue() * ratio).intValue(),
                    Double.valueOf(Integer.valueOf(photo.getHeight()).doubleValue() * ratio).intValue()));
            photoView.repaint();
            showOrRevalidate();
        }

    }

    @Override
    public void onBack() {
        new ChecklistSectionScreen(this.assetNumber, this.checkListRecord, this.sourceId, this.navigator);
    }

    @Override
    protected void buildContent() {
        final Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        content.setScrollableY(true);

        final SpanLabel title = new SpanLabel((String) this.currentDetail.description.getValue());
        title.getAllStyles().setAlignment(Component.CENTER);
        content.add(title);

        if (!AppUtil.isEmpty((String) this.sectionRecord.instructions.getValue())) {
            Button instructions = new Button("Instructions");
            instructions.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    Dialogs.showMessage("Instructions", (String) sectionRecord.instructions.getValue());
                }
            });
            content.add(instructions);
        }

        // The placeholder goes first so the dropdown opens with no real choice; validateOutcome
        // and the listener below both treat it as empty.
        List<String> outcomesList = new ArrayList<>(this.outcomesById.keySet());
        outcomesList.add(0, "Please Select...");
        final DefaultListModel outcomesModel = new DefaultListModel(outcomesList);
        final ComboBox dropdown = new ComboBox<>(outcomesModel);
        dropdown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The listener is registered before remarksField and photoButton are created, so
                // styling is skipped until both exist.
                if (remarksField != null && photoButton != null) {
                    String selectedOutcome = (String) dropdown.getSelectedItem();
                    boolean mandatory = !AppUtil.isEmpty(selectedOutcome) && !"Please Select...".equals(selectedOutcome);

                    if (mandatory) {
                        Query outcomeQuery = new Query(QueryType.SELECT, CheckListOutcomes.class);
                        outcomeQuery.addCondition(CheckListOutcomes.class, "detailRecordID", ComparisonOperator.EQUALS, currentDetail.recordId.getValue());
                        outcomeQuery.addCondition(CheckListOutcomes.class, "outcomeId", ComparisonOperator.EQUALS, outcomesById.get(selectedOutcome));
                        CheckListOutcomes selectedOC = null;
                        try {
                            selectedOC = AppController.getDatabase().selectOne(outcomeQuery, CheckListOutcomes.class);
                        } catch (QueryException e) {
                        }
                        // Red styling marks remarks and photo as required, matching
                        // validateOutcome: only a found outcome whose type is not In Order needs
                        // them, and a failed lookup keeps the normal style.
                        mandatory = selectedOC != null && !"In Order".equals(selectedOC.outcomeType.getValue());
                    }

                    if (mandatory) {
                        remarksField.setUIID("TextAreaRed");
                        photoButton.setUIID("ButtonRed");
                    } else {
                        remarksField.setUIID("TextArea");
                        photoButton.setUIID("Button");
                    }

                    content.revalidate();
                }
            }
        });

        this.remarksField = new TextArea();
        this.remarksField.setRows(2);
        this.remarksField.setGrowByContent(true);
        this.remarksField.setHint("Remarks");

        this.photoView = new Label();
        this.photoView.getAllStyles().setAlignment(Component.CENTER);

        photoButton = new Button("Photo");
        photoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // attachPhoto ignores a null or blank path, so an empty capture result leaves the
                // current photo in place.
                String photoPath = AppUtil.capturePhoto();
                AppUtil.isEmpty(photoPath);
                attachPhoto(photoPath);
            }
        });

        // Looks up this check's open asset row to prefill the form when it already holds an
        // answer, as after Next wraps back to a check answered earlier.
        Query query = new Query(QueryType.SELECT, AssetCheckList.class);
        query.addCondition(AssetCheckList.class, "assetNo", ComparisonOperator.EQUALS, this.assetNumber);
        query.addCondition(AssetCheckList.class, "checkListId", ComparisonOperator.EQUALS, this.checkListRecord.checkListId.getValue());
        query.addCondition(AssetCheckList.class, "sectionId", ComparisonOperator.EQUALS, this.sectionRecord.sectionId.getValue());
        query.addCondition(AssetCheckList.class, "checkId", ComparisonOperator.EQUALS, this.currentDetail.checkId.getValue());
        query.addCondition(AssetCheckList.class, "masterDone", ComparisonOperator.EQUALS, Boolean.FALSE);

        AssetCheckList assetCheckList = null;
        try {
            assetCheckList = AppController.getDatabase().selectOne(query, AssetCheckList.class);
        } catch (QueryException e) {
        }
        if (assetCheckList != null) {
            if (!AppUtil.isEmpty((String) assetCheckList.outcome.getValue())) {
                // The row stores the outcome id; the dropdown lists descriptions.
                for (Map.Entry<String, String> outcomeEntry : this.outcomesById.entrySet()) {
                    if (outcomeEntry.getValue().equals(assetCheckList.outcome.getValue())) {
                        dropdown.setSelectedItem(outcomeEntry.getKey());
                    }
                }
            }

            if (!AppUtil.isEmpty((String) assetCheckList.remarks.getValue())) {
                this.remarksField.setText((String) assetCheckList.remarks.getValue());
            }

            if (!AppUtil.isEmpty((String) assetCheckList.photoPath.getValue())) {
                // attachPhoto also sets photoPath, so a stored photo is passed to validateOutcome
                // again by Next or Back unless it is replaced.
                attachPhoto((String) assetCheckList.photoPath.getValue());
            }
        }

        content.add(dropdown);
        content.add(this.remarksField);
        content.add(photoButton);
        content.add(this.photoView);

        final Button nextButton = new Button("Next");
        nextButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (validateOutcome(currentDetail, (String) dropdown.getSelectedItem(), remarksField.getText(), photoPath, false)) {
                    // Example: with three checks, leaving index 2 makes it 3, which wraps to 0.
                    // details is not reloaded, so the wrap shows the first check again with its
                    // saved answer.
                    detailIndex++;
                    if (detailIndex >= details.size()) {
                        detailIndex = 0;
                    }
                    // The next check starts without the photo of this one.
                    photoPath = null;
                    // The old components are removed before loadOutcomes switches currentDetail
                    // and buildContent adds the new ones.
                    removeAll();

                    loadOutcomes();
                    buildContent();
                    showOrRevalidate();
                }
            }
        });


        Button backButton = new Button("Back");
        backButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // isBack lets the user leave without choosing an outcome. A chosen outcome is
                // still validated and saved, and any failure keeps the user on this screen.
                if (validateOutcome(currentDetail, (String) dropdown.getSelectedItem(), remarksField.getText(), photoPath, true)) {
                    new ChecklistSectionScreen(assetNumber, checkListRecord, sourceId, navigator);
                }
            }
        });

        Container bottomPanel = new Container(new GridLayout(1, 2));
        bottomPanel.add(backButton);
        bottomPanel.add(nextButton);

        setLayout(new BorderLayout());
        add("Center", content);
        add("South", bottomPanel);

    }
}
