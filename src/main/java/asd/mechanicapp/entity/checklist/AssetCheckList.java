/*
 * Defines a twelve-field record of one check result for an asset. It holds string ids for group,
 * asset, checklist, section and check, a DATE checkedDate, an outcome string, remarks and a photo
 * path, and three BOOLEAN done flags at detail, line and master level that start false. addFields
 * lists the fields in a different order from initFields, with the three flags last; addKeyFields
 * adds no key, and newFieldSet returns a new FieldSet over this record.
 */
package asd.mechanicapp.entity.checklist;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class AssetCheckList extends Record
{
    public Field groupId;
    public Field checkedDate;
    public Field assetNo;
    public Field checkListId;
    public Field sectionId;
    public Field checkId;
    public Field outcome;
    public Field remarks;
    public Field photoPath;
    public Field detailDone;
    public Field lineDone;
    public Field masterDone;

    public AssetCheckList()
    {
        super("AssetCheckList");
    }

    @Override
    public void initFields() {
        groupId = new Field(FieldType.STRING, "groupId", null);
        checkedDate = new Field(FieldType.DATE, "checkedDate", null);
        assetNo = new Field(FieldType.STRING, "assetNo", null);
        checkListId = new Field(FieldType.STRING, "checkListId", null);

        sectionId = new Field(FieldType.STRING, "sectionId", null);
        checkId = new Field(FieldType.STRING, "checkId", null);
        outcome = new Field(FieldType.STRING, "outcome", null);

        // All three done flags start false, so a new record has no level marked done.
        detailDone = new Field(FieldType.BOOLEAN, "detailDone", false);
        lineDone = new Field(FieldType.BOOLEAN, "lineDone", false);
        masterDone = new Field(FieldType.BOOLEAN, "masterDone", false);
        remarks = new Field(FieldType.STRING, "remarks", null);
        photoPath = new Field(FieldType.STRING, "photoPath", null);
    }

    @Override
    protected void addFields(List<Field> fields)
    {
        // This order, not the order of assignment in initFields, is the one added to the caller's
        // list.
        fields.add(groupId);
        fields.add(checkedDate);
        fields.add(assetNo);
        fields.add(checkListId);
        fields.add(sectionId);
        fields.add(checkId);
        fields.add(outcome);
        fields.add(remarks);
        fields.add(photoPath);
        fields.add(detailDone);
        fields.add(lineDone);
        fields.add(masterDone);
    }

    @Override
    protected List<Field> addKeyFields(List<Field> keyFields) {
        return keyFields;
    }

    @Override
    public FieldSet newFieldSet() {
        return new FieldSet(this);
    }
}
