/*
 * Shows the current phone's plans as a two-section list: first its base plan and any data plan,
 * then the plans it can buy. refreshViewFromModel refills both section lists from the phone before
 * letting the base class redraw. The click listener maps a list position back to one of these
 * plans and opens MyPlanDetailFragment for a current plan or BuyPlanFragment for a purchasable
 * one.
 */
package au.com.draviria.android.activity.myplan;

import android.view.View;
import android.widget.AdapterView;

import au.com.draviria.android.activity.AbstractListFragment;
import au.com.draviria.android.model.Phone;
import au.com.draviria.android.model.ProductPlan;
import au.com.draviria.android.service.DraviriaService;

import java.util.List;

public class MyPlanFragment extends AbstractListFragment {

	private final static String[] sections = new String[] {
		"You are currently enjoying:",
		"You can also buy:"
	};
	
	@Override
	public String[] getSections() {
		return sections;
	}

	@Override
	public void refreshViewFromModel() {
		Phone currentPhone = DraviriaService.getInstance().getClient()
				.getCurrentPhone();

		// Section lists are indexed in the same order as the sections array: 0 for current plans,
		// 1 for purchasable ones.
		List<String> currentPlans = listItems.get(0);
		currentPlans.clear();
		currentPlans.add(currentPhone.getProductPlan().getName());
		if ( currentPhone.getDataProductPlan() != null ) {
			currentPlans.add(currentPhone.getDataProductPlan().getName());
		}

		List<String> availablePlans = listItems.get(1);
		availablePlans.clear();
		for (int i = 0; i < currentPhone.getAvailablePlans().size(); i++) {
			ProductPlan plan = currentPhone.getAvailablePlans().get(i);
			availablePlans.add(plan.getName());
		}
		
		// Called last so the base class redraws from the lists just filled.
		super.refreshViewFromModel();
	}

	@Override
	public String getHeaderName() {
		return "My Plan";
	}
	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long duration) {
				List<String> currentPlans = listItems.get(0);
				// Positions count section headers as well as items. With two current plans,
				// position 5 gives planPos 5 - 2 - 2 - 1 = 0, the first available plan.
				if ( position-1 > currentPlans.size() ) { // available plan
					int planPos = position - getSections().length - currentPlans.size() - 1;
					ProductPlan pp = DraviriaService.getInstance().getClient().getCurrentPhone().getAvailablePlans().get(planPos);
					BuyPlanFragment bp = new BuyPlanFragment();
					bp.setProductPlan(pp);
					navigateTo(bp);
				} else {
					// current plan selected
					Phone currentPhone = DraviriaService.getInstance().getClient().getCurrentPhone();
					// Position 2 is taken as the base plan; any other current-section position
					// opens the data plan.
					if ( position == 2 ) { // Main service - Base
						MyPlanDetailFragment pd = new MyPlanDetailFragment();
						pd.setProductPlan(currentPhone.getProductPlan());
						navigateTo(pd);
					} else { // Add on - data
						MyPlanDetailFragment pd = new MyPlanDetailFragment();
						pd.setProductPlan(currentPhone.getDataProductPlan());
						navigateTo(pd);
					}
				}
			}
		};
	}
}
