/*
 * Copies the "mall_tab" intent extra into MarketActivity.mSelectedTab when ARouter injects; the
 * field's current value is the default if the extra is missing, and the target must be a
 * MarketActivity.
 */
package qsbk.app.live.ui.bag;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MarketActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MarketActivity substitute = (MarketActivity)target;
    substitute.mSelectedTab = substitute.getIntent().getIntExtra("mall_tab", substitute.mSelectedTab);
  }
}
