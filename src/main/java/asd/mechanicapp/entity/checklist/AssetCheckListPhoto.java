/*
 * Defines a four-string record linking a photoPath to a groupId, assetNo and checkListId, each
 * defaulting to null. initFields creates the fields and addFields lists them in that order.
 * addKeyFields adds no key, so the caller's list comes back unchanged, and newFieldSet builds a
 * new FieldSet over this record.
 */
package asd.mechanicapp.entity.checklist;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class AssetCheckListPhoto extends Record
{
    public Field groupId;
    public Field assetNo;
    public Field checkListId;
    public Field photoPath;

    public AssetCheckListPhoto()
    {
        super("AssetCheckListPhoto");
    }

    @Override
    public void initFields() {
        groupId = new Field(FieldType.STRING, "groupId", null);
        assetNo = new Field(FieldType.STRING, "assetNo", null);
        checkListId = new Field(FieldType.STRING, "checkListId", null);
        photoPath = new Field(FieldType.STRING, "photoPath", null);
    }

    @Override
    protected void addFields(List<Field> fields)
    {
        fields.add(groupId);
        fields.add(assetNo);
        fields.add(checkListId);
        fields.add(photoPath);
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
