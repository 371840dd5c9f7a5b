/*
 * Shows the photo attached to one checklist photo record and lets the user capture a new one. The
 * new path is saved to the database, and then the image is shown scaled to the display width. The
 * constructor stores the navigation context and builds the form. buildContent creates the photo
 * label and, when the record already holds a path, loads it through attachPhoto. Capture saves
 * first and then calls attachPhoto, and both Back and onBack rebuild the section screen for the
 * record's group.
 */
package asd.mechanicapp.checklist;

import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.checklist.AssetCheckListPhoto;
import asd.mechanicapp.entity.checklist.CheckListMaster;

import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.query.error.WriteException;


import java.io.IOException;
import com.codename1.io.FileSystemStorage;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.Component;

public class ChecklistPhotoScreen extends BaseForm {

    private String assetNo;
    private CheckListMaster checklistRecord;
    private AssetCheckListPhoto assetChecklist;
    private JobsEntity asset;
    /**
     * Assigned in buildContent and read by attachPhoto, so attachPhoto can only run once
     * buildContent has created the label.
     */
    private Label photoView;

    public ChecklistPhotoScreen(String assetNo, CheckListMaster checklistRecord, AssetCheckListPhoto assetChecklist, JobsEntity asset) {
        super("Checklist Photo", true, true);
        this.assetNo = assetNo;
        this.checklistRecord = checklistRecord;
        this.assetChecklist = assetChecklist;
        this.asset = asset;

        // Content is built before showOrRevalidate is called, so the form is complete when it is
        // displayed or refreshed.
        buildContent();
        showOrRevalidate();
    }

    /**
     * Returns without change for a null or blank path; on a read failure it shows a message and
     * leaves the current icon in place.
     */
    private void attachPhoto(String photoPath) {
        if (photoPath == null || photoPath.trim().length() <= 0) {
            return;
        }

        Image img;
        try {
            img = Image.createImage(FileSystemStorage.getInstance().openInputStream(photoPath));
        } catch (IOException ioe) {
            Dialogs.showMessage("Checklist Photo", "Failed to save the checklist photo. Please try again.");
            return;
        }
        // scale the image to fit the display width
        Double dispW = Integer.valueOf(Display.getInstance().getDisplayWidth()).doubleValue();
        // The factor keeps the aspect ratio, so a 1440x960 image on a 720-wide display gives 0.5
        // and becomes 720x480; an image narrower than the display is enlarged. intValue drops any
        // fraction.
        Double imgW = Integer.valueOf(img.getWidth()).doubleValue();
        Double resizeFactor = dispW / imgW;
        Double newWidth = Integer.valueOf(img.getWidth()).doubleValue() * resizeFactor;
        Double newHeight = Integer.valueOf(img.getHeight()).doubleValue() * resizeFactor;

        img = img.scaled(newWidth.intValue(), newHeight.intValue());

        // The icon changes the label's size, so the form is refreshed after the repaint.
        photoView.setIcon(img);
        photoView.repaint();
        showOrRevalidate();
    }

    @Override
    public void onBack() {
        // Opens a new section screen for the same asset and checklist, using the photo record's
        // group id, the same as the Back button.
        new ChecklistSectionScreen(assetNo, checklistRecord, assetChecklist.groupId.getValue(), asset);
    }

    @Override
    protected void buildContent() {
        setLayout(new BorderLayout());

        photoView = new Label();
        photoView.getAllStyles().setAlignment(Component.CENTER);

        Button photo = new Button("Photo");
        photo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty path leaves the record as it is, and attachPhoto also returns on it. A
                // failed save is reported, and the photo is not shown.
                String photoPath = AppUtil.capturePhoto();

                if(!AppUtil.isEmpty(photoPath)) {
                    try {
                        assetChecklist.photoPath.set(photoPath);
                        AppController.getDatabase().save(assetChecklist);
                    } catch (WriteException ex) {
                        Dialogs.showMessage("Checklist Photo", "Failed to save the checklist photo. Please try again.");
                        return;
                    }
                }

                attachPhoto(photoPath);
            }
        });

        Container centerList = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        // A scaled photo can be taller than the screen, so the list scrolls vertically.
        centerList.setScrollableY(true);
        centerList.add(photo);
        centerList.add(photoView);

        Button back = new Button("Back");
        back.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new ChecklistSectionScreen(assetNo, checklistRecord, assetChecklist.groupId.getValue(), asset);
            }
        });

        add("Center", centerList);
        add("South", back);

        // A path stored earlier is shown at once; this runs after photoView is created, which
        // attachPhoto needs.
        if (!AppUtil.isEmpty(assetChecklist.photoPath.getValue())) {
            attachPhoto(assetChecklist.photoPath.getValue());
        }
    }
}
