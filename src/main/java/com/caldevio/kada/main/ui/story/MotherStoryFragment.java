/*
 * Reuses MotherBookFragment's page unchanged except for its title and its config request, which
 * goes to ExcellentAPI.getMotherExcellentConfig with the reference the base page supplies.
 */
package com.caldevio.kada.main.ui.story;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.api.ExcellentAPI;
import com.caldevio.kada.main.ui.fragment.MotherBookFragment;

/**
 * Mum's picks, the popular list of book and story collections.
 */
public class MotherStoryFragment extends MotherBookFragment {

    @Override
    protected String getTitle() {
        return "妈妈精选";
    }

    @Override
    protected void requestConfig(StrongReference<DefaultCallback> reference) {
        ExcellentAPI.getMotherExcellentConfig(reference);
    }
}
