package imaging;

import android.content.Context;

import java.util.ArrayList;

import app.newitem.db.NewItemCollectionDao;
import app.task.Summary;

/**
 * The image types (views) a product is photographed in, from the new item view configuration.
 */
public class ImageTypeRegistry {

    private static ImageTypeRegistry instance;

    public static synchronized ImageTypeRegistry getInstance() {
        if (instance == null) {
            instance = new ImageTypeRegistry();
        }
        return instance;
    }

    /** The views of a collection model (2 custom task, 4 pro-active...); empty when none are set up. */
    public ArrayList<Summary> getImageTypes(Context context, int productType) {
        ArrayList<Summary> types = NewItemCollectionDao.getInstance().getViewConfigs(context, productType);
        return types == null ? new ArrayList<Summary>() : types;
    }
}
