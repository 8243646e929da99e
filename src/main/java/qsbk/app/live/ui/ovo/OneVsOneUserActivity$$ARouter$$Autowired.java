/*
 * Copies the launching intent's "id" string extra into OneVsOneUserActivity.mRoomId when ARouter
 * injection runs, after first looking up ARouter's SerializationService through the router.
 */
package qsbk.app.live.ui.ovo;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OneVsOneUserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OneVsOneUserActivity substitute = (OneVsOneUserActivity)target;
    substitute.mRoomId = substitute.getIntent().getStringExtra("id");
  }
}
