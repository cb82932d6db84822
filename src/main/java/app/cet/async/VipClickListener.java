/*
 * Handles clicks on VipActivity, and actionType picks the action. 0 closes the screen, 1 opens the
 * order list, 2 opens the paid-service policy, 3 starts paying for the selected plan, and any
 * other value calls showLoading. Payment goes ahead only with the agreement box ticked, a plan
 * selected, payBlocked false, ALIPAY chosen and a plan id present. It then locks the pay button
 * and passes the plan id to payForCoroutine.
 */
package app.cet.async;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleOwnerKt;

import com.ixdalix.kaoyan.bean.VipPlan;
import com.ixdalix.kaoyan.ui.cet.VipActivity;
import com.ixdalix.kaoyan.ui.cet.VipOrdersActivity;
import com.ixdalix.kaoyan.ui.policy.PolicyActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class VipClickListener implements View.OnClickListener {
    public final int actionType;
    public final VipActivity activity;

    public VipClickListener(VipActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        VipActivity activity = this.activity;
        switch (actionType) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.startActivity(new Intent(activity, VipOrdersActivity.class));
                return;
            case 2:
                Intent intent = new Intent(activity, PolicyActivity.class);
                intent.putExtra("extra_policy_type", "type_paid");
                activity.startActivity(intent);
                return;
            case 3:
                CompoundButton checkBox = activity.agreeCheckBox;
                if (checkBox == null) {
                    // If agreeCheckBox is still unset, this throws
                    // UninitializedPropertyAccessException naming agreementCheckBox.
                    Intrinsics.throwUninitializedPropertyAccessException("agreementCheckBox");
                    throw null;
                }
                // Only an unticked box or a missing plan shows a toast. The later checks return
                // without telling the user anything.
                if (!checkBox.isChecked()) {
                    Toast.makeText(activity, "请先阅读并同意付费服务协议", 0).show();
                    return;
                }
                VipPlan plan = activity.selectedPlan;
                if (plan == null) {
                    Toast.makeText(activity, "请选择会员套餐", 0).show();
                    return;
                }
                // A set payBlocked stops a second tap from starting another order. Any payment
                // method other than ALIPAY also stops here.
                if (activity.payBlocked || activity.selectedPayment != PaymentMethod.ALIPAY) {
                    return;
                }
                Long id = plan.getId();
                // A plan without an id returns before anything is locked, so the pay button stays
                // usable.
                if (id == null) {
                    return;
                }
                long planId = id;
                // The flag is raised before the coroutine is launched, so taps during order
                // creation stop at the payBlocked check.
                activity.payBlocked = true;
                TextView payButton = activity.payButton;
                if (payButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("payButton");
                    throw null;
                }
                payButton.setEnabled(false);
                View payButton2 = activity.payButton;
                if (payButton2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("payButton");
                    throw null;
                }
                // An alpha of 0.68 dims the disabled button.
                payButton2.setAlpha(0.68f);
                TextView payButton3 = activity.payButton;
                if (payButton3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("payButton");
                    throw null;
                }
                payButton3.setText("正在创建订单…");
                VipPayCoroutineKt.payForCoroutine(activity, planId);
                return;
            default:
                activity.showLoading();
                return;
        }
    }
}
