/*
 * Builds one book edit option with three injector-supplied tab fragments and returns that same
 * option for every collectible.
 */
package com.renvinia.android.edit;

import com.renvinia.android.entity.Collectible;

import java.util.ArrayList;
import java.util.List;

public class EditOptionProviderBook extends EditOptionProvider {

    @Override
    protected List<EditOption> getNewEditOptionList(){
        List<EditOption> list = new ArrayList<>();
        EditOption option = new EditOption();
        // Tabs go into mEditTabList in the order Main, Details, Personal.
        option.mEditTabList.add(new EditTab(mInjector.getInstance(EditMainFragment.class), "Main"));
        option.mEditTabList.add(new EditTab(mInjector.getInstance(EditDetailsFragment.class), "Details"));
        option.mEditTabList.add(new EditTab(mInjector.getInstance(EditPersonalFragment.class), "Personal"));
        option.mEditOptionTitle = "Add book";
        list.add(option);

        return list;
    }


    @Override
    protected EditOption editOptionForCollectible(List<EditOption> list, Collectible item) {
        // The item is ignored and the first entry is taken, which for the list built above is its
        // only option.
        return list.get(0);
    }



}
