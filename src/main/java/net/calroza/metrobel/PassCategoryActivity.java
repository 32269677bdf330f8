/*
 * Shows the pass categories that can be bought, taken from the data manager singleton, inside the
 * shared menu layout. onCreate installs the layout and the manager. onResume fills the category
 * list and then starts two update tasks. The button bar either jumps to the passbook screen or
 * defers to the base activity.
 */
package net.calroza.metrobel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.PurchasablePassCategory;

/**
 *
 * Pass Category Activity
 *
 */
public class PassCategoryActivity extends MetrobelActivity {

    /** Data manager */
    private DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIntoMenuLayout(R.layout.activity_pass_category);
        // Must be set here, because onResume runs after onCreate and reads from the manager at
        // once.
        dataManager = DataManagerImpl.instance();

        // Select button
        Button button = (Button) findViewById(R.id.show_buy);
        // Marks the buy entry of the button bar as the current section.
        button.setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds the rows from the categories the manager holds at this moment; the two update
        // tasks below start only after the rows are added.
        updateViewPassCategories();
        dataManager.executeNewUpdatePersonalDataManagerTask();
        dataManager.executeNewUpdateStatsPassTypesDataManagerTask();
    }

    /**
     * Update pass categories view
     */
    private void updateViewPassCategories() {
        LinearLayout layoutPassCategories = (LinearLayout) findViewById(R.id.passCategoriesLayout);
        List<PurchasablePassCategory> passCategoryList = dataManager.getPurchasablePassCategories();

        // For each
        for (PurchasablePassCategory passCategory : passCategoryList) {
            // With a null parent, the root layout parameters of the row layout are not applied, so
            // each row gets the container's defaults when it is added.
            LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.item_pass_category, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(passCategory.getName());

            TextView description = (TextView) view.findViewById(R.id.description);
            description.setText(passCategory.getCommercialDescription());

            // Add to layout
            layoutPassCategories.addView(view);
        }

    }

    @Override
    public void onButtonBarSelected(View view) {
        if (view.getId() == R.id.show_passbook) {
            Intent intent = new Intent(this, PassbookActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// Clear all previous activities
            startActivityForResult(intent, 1);
            backNavigation();
        }
        else {
            // Any other button is handled by the base activity.
            super.onButtonBarSelected(view);
        }
    }

}
