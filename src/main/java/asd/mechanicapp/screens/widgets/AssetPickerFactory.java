/*
 * Builds an AssetPicker over the given assets, keyed by "assetNo". It shows "assetName" as the
 * display field when the "Show Asset Description in Dropdowns" parameter is Boolean true, and
 * "assetNo" otherwise.
 */
package asd.mechanicapp.screens.widgets;

import asd.mechanicapp.entity.AssetsEntity;
import app.main.AppController;
import app.model.core.AppParameter;
import app.ui.AssetPicker;

import java.util.List;

public class AssetPickerFactory {
    public static AssetPicker createAssetPicker(List<AssetsEntity> assets) {
        AppParameter param = AppController.getAppParameter("Show Asset Description in Dropdowns");

        // This default stays when the parameter is missing, has a null value, or is false.
        String descriptionField = "assetNo";

        if (param != null) {
            if (param.value.getValue() != null) {
                if ((Boolean) param.value.getValue()) {
                    descriptionField = "assetName";
                }
            }
        }

        return new AssetPicker(assets, "assetNo", descriptionField);
    }
}
