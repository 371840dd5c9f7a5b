package asd.mechanicapp.checklist;

import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.checklist.AssetCheckListPhoto;
import asd.mechanicapp.entity.checklist.CheckListMaster;

import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.query.error.WriteException;

import b.a.i.j;
import b.a.q.e0;
import b.a.q.o;
import b.a.q.r;
import b.a.q.z;

import java.io.IOException;

/**
 * Takes and shows the reading photo for a checklist. assetChecklist is used here without a null
 * check; ChecklistSectionScreen opens this screen only when that record was found.
 */
public class ChecklistPhotoScreen extends BaseForm {

    private String assetNo;
    private CheckListMaster checklistRecord;
    private AssetCheckListPhoto assetChecklist;
    private JobsEntity asset;
    private e0 photoView;

    public ChecklistPhotoScreen(String assetNo, CheckListMaster checklistRecord, AssetCheckListPhoto assetChecklist, JobsEntity asset) {
        super("Checklist Photo", true, true);
        this.assetNo = assetNo;
        this.checklistRecord = checklistRecord;
        this.assetChecklist = assetChecklist;
        this.asset = asset;

        buildContent();
        U7();
    }

    /**
     * A null or blank path returns without changes.
     */
    private void attachPhoto(String photoPath) {
        if (photoPath == null || photoPath.trim().length() <= 0) {
            return;
        }

        z img;
        try {
            img = z.i(j.f().l(photoPath));
        } catch (IOException ioe) {
            Dialogs.showMessage("Checklist Photo", "Failed to save the checklist photo. Please try again.");
            return;
        }
        // scale the image to fit the display width
        Double dispW = Integer.valueOf(r.h0().Z()).doubleValue();
        Double imgW = Integer.valueOf(img.G()).doubleValue();
        // Both sides use the same factor, so proportions hold. dispW 1080 and an image 4000 by
        // 3000 give resizeFactor 0.27 and a result of 1080 by 810. intValue truncates any
        // fraction.
        Double resizeFactor = dispW / imgW;
        Double newWidth = Integer.valueOf(img.G()).doubleValue() * resizeFactor;
        Double newHeight = Integer.valueOf(img.x()).doubleValue() * resizeFactor;

        img = img.V(newWidth.intValue(), newHeight.intValue());

        photoView.q(img);
        photoView.M4();
        U7();
    }

    @Override
    public void onBack() {
        // Reopening ChecklistSectionScreen reloads the photo record from the database, so a newly
        // saved path shows there.
        new ChecklistSectionScreen(assetNo, checklistRecord, assetChecklist.groupId.getValue(), asset);
    }

    @Override
    protected void buildContent() {
        d8(new b.a.q.e1.a_2());

        photoView = new e0();
        photoView.a1().f0(4);

        b.a.q.f photo = new b.a.q.f("Photo");
        photo.b7(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 e) {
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

        o centerList = new o(new b.a.q.e1.b_2(2));
        centerList.j8(true);
        centerList.s6(photo);
        centerList.s6(photoView);

        b.a.q.f back = new b.a.q.f("Back");
        back.b7(new b.a.q.b1.b_2() {
            @Override
            public void D(b.a.q.b1.a_2 e) {
                new ChecklistSectionScreen(assetNo, checklistRecord, assetChecklist.groupId.getValue(), asset);
            }
        });

        u6("Center", centerList);
        u6("South", back);

        // photoView is created at the top of buildForm, and that must stay before this call
        // because attachPhoto uses it.
        if (!AppUtil.isEmpty(assetChecklist.photoPath.getValue())) {
            attachPhoto(assetChecklist.photoPath.getValue());
        }
    }
}
