/*
 * Tests plate handling against the in-memory model: adding a plate from the parking-fee sheet or
 * the first-plate screen, refusing malformed or surplus plates, saving a plate's brand, model and
 * colour, and claiming a plate another account already holds. Each test logs in with a fresh
 * mobile from `newMobile()`, drives real activities built by Robolectric, and checks results both
 * on screen and in `model`. Screens started by an activity are picked up through `next(...)` or
 * the shadow's started-intent queue, and results are fed back by hand with `receiveResult`. Plates
 * are built from `tail(...)` so that no two tests bind the same plate in the shared model.
 */
package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.wellevex.common.App;
import com.wellevex.model.GiftInfo;
import com.wellevex.stub.Model;
import com.wellevex.ui.activity.sys.LoginActivity;
import com.wellevex.ui.activity.sys.Login_AddVehicleActivity;
import com.wellevex.ui.activity.sys.VehicleNo_GetbackActivity;
import com.wellevex.ui.activity.sys.VehicleNo_GetbackMainActivity;
import com.wellevex.ui.activity.MainActivity;
import com.wellevex.ui.activity.pay.Coupon_GiftActivity;
import com.wellevex.ui.activity.pay.Pay_ParkingActivity;
import com.wellevex.ui.activity.sys.VehicleNo_SetActivity;
import com.wellevex.ui.activity.user.User_AddVehicleActivity;
import com.wellevex.ui.activity.user.User_ChangeVehicleInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** C1 add a plate, C2 change its info, C3 retrieve a plate another user holds. */
public class PlatesTest extends AppTest {

	/** A plate tail of 5 no other test uses: the letter, then the mobile's last 4 digits. */
	static String tail(char letter, String mobile) {
		// Assumes an 11-character mobile, so `substring(7)` keeps its last four characters; for a
		// mobile ending in 1234, `tail('D', mobile)` gives "D1234".
		return letter + mobile.substring(7);
	}

	@Test
	public void aPlateAddedFromTheParkingFeeSheetIsListedAndEarnsTheGift() {
		String mobile = newMobile();
		login(mobile);
		// The sheet starts with no plate bound, so the vehicle label shows the add-plate prompt
		// until the user picks a plate.
		Pay_ParkingActivity pay = Robolectric.buildActivity(Pay_ParkingActivity.class).setup().get();
		await(() -> "添加车牌".equals(text(pay, R.id.tvVehicle)));
		click(pay, R.id.btnChange);
		clickInDialog("添加车牌");
		User_AddVehicleActivity add = next(pay, User_AddVehicleActivity.class);

		click(add, R.id.tvProvince);
		// The province picker is started for a result, so its intent is taken here and the picker
		// is built from it by hand.
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		VehicleNo_SetActivity set = Robolectric.buildActivity(VehicleNo_SetActivity.class, pick.intent).setup().get();
		GridView grid = (GridView) set.findViewById(R.id.licenseList);
		// Two picks in the grid, the province and then the city letter, are enough for the picker
		// to finish and return "粤B".
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 1, 1);
		assertTrue(set.isFinishing());
		// Robolectric does not deliver results between activities, so the picker's result code and
		// intent are handed back to the add screen explicitly.
		shadowOf(add).receiveResult(pick.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertEquals("粤B", text(add, R.id.tvProvince));
		String plate = "粤B" + tail('D', mobile);
		// The tail is typed in lower case, but the plate checked below has an upper-case letter,
		// so the screen upper-cases input before binding.
		type(add, R.id.edtvechicleno, tail('d', mobile));
		click(add, R.id.btnnext);
		await(() -> add.isFinishing());

		// Exactly one plate, in the combined province-plus-tail form, is bound to this mobile.
		assertEquals(Collections.singletonList(plate), model.platesOf(mobile));
		// the gift screen opens on top of the plate's info screen
		Intent gift = shadowOf(add).getNextStartedActivity();
		assertEquals(Coupon_GiftActivity.class.getName(), gift.getComponent().getClassName());
		assertEquals("新用户礼包", ((GiftInfo) gift.getParcelableExtra("giftInfo")).getName());
		// Each `getNextStartedActivity` call takes one started intent off the queue, so this
		// second call returns the info screen that follows the gift.
		Intent change = shadowOf(add).getNextStartedActivity();
		assertEquals(User_ChangeVehicleInfoActivity.class.getName(), change.getComponent().getClassName());
		// The extra key is spelled "vechilceno" as the info screen reads it.
		assertEquals(plate, change.getStringExtra("vechilceno"));

		// Fresh screens built after the bind show the new plate as the selected one, on both the
		// fee sheet and the main screen.
		Pay_ParkingActivity again = Robolectric.buildActivity(Pay_ParkingActivity.class).setup().get();
		await(() -> plate.equals(text(again, R.id.tvVehicle)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> plate.equals(text(main, R.id.selectedCarnoTv)));
	}

	@Test
	public void malformedAndSurplusPlatesAreRefusedAndWithoutAGiftTheInfoScreenFollows() {
		String mobile = newMobile();
		LoginActivity login = login(mobile);
		// A new account with no plates is sent from login straight to the first-plate screen.
		Login_AddVehicleActivity first = next(login, Login_AddVehicleActivity.class);
		type(first, R.id.edtvechicleno, "123");
		click(first, R.id.btnnext);
		assertEquals("车牌格式不正确", toast());
		// A rejected format binds nothing.
		assertTrue(model.platesOf(mobile).isEmpty());

		// the gift for a first plate is given once; after it the screen goes on to the plate's info
		model.user(mobile).gifts.add(1);
		User_AddVehicleActivity add = Robolectric.buildActivity(User_AddVehicleActivity.class).setup().get();
		// The letters i and o are filtered out of plate input as typed, leaving only "12".
		type(add, R.id.edtvechicleno, "i1o2");
		assertEquals("12", text(add, R.id.edtvechicleno));
		type(add, R.id.edtvechicleno, tail('K', mobile));
		click(add, R.id.btnnext);
		await(() -> add.isFinishing());
		assertEquals(User_ChangeVehicleInfoActivity.class.getName(),
				shadowOf(add).getNextStartedActivity().getComponent().getClassName());

		// Together with the K plate this binds five plates (K, P, Q, R, S), so the add below is
		// the sixth.
		for (char c = 'P'; c <= 'S'; c++) model.bindPlate(mobile, "京A" + tail(c, mobile));
		User_AddVehicleActivity sixth = Robolectric.buildActivity(User_AddVehicleActivity.class).setup().get();
		type(sixth, R.id.edtvechicleno, tail('T', mobile));
		click(sixth, R.id.btnnext);
		// The refusal comes from the bind request, so the test waits for its toast instead of
		// asserting at once.
		await(() -> "车牌绑定数量超过限制".equals(toast()));
		assertEquals(5, model.platesOf(mobile).size());
		// On refusal the add screen stays open and the count stays at five.
		assertFalse(sixth.isFinishing());
	}

	@Test
	public void thePlatesInfoIsSavedAndShownAgain() {
		String mobile = newMobile();
		login(mobile);
		String plate = "粤B" + tail('C', mobile);
		model.bindPlate(mobile, plate);
		// The info screen reads the plate from this extra; the same intent is reused below to
		// reopen it.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), User_ChangeVehicleInfoActivity.class)
				.putExtra("vechilceno", plate);
		User_ChangeVehicleInfoActivity info = Robolectric.buildActivity(User_ChangeVehicleInfoActivity.class, open).setup().get();
		assertEquals(plate, text(info, R.id.tvVehicleNo));
		type(info, R.id.edtCarbrand, "比亚迪");
		type(info, R.id.edtCarmodel, "秦");
		type(info, R.id.edtColor, "白色");
		click(info, R.id.btnOk);
		await(() -> info.isFinishing());
		assertEquals("车辆信息已保存", toast());
		Model.Plate p = model.plates.get(plate);
		// The three fields are joined only to compare them in one assertion.
		assertEquals("比亚迪/秦/白色", p.brand + "/" + p.model + "/" + p.color);

		User_ChangeVehicleInfoActivity again = Robolectric.buildActivity(User_ChangeVehicleInfoActivity.class, open).setup().get();
		// A second screen built from the same intent loads the saved values back into its fields.
		assertEquals("比亚迪/秦/白色", text(again, R.id.edtCarbrand) + "/" + text(again, R.id.edtCarmodel) + "/" + text(again, R.id.edtColor));
	}

	@Test
	public void aPlateAnotherUserHoldsIsClaimedWithTheLicencePhoto() throws Exception {
		String owner = newMobile();
		String mobile = newMobile();
		// The plate is made from the claimant's mobile but bound to the owner, so the claimant's
		// add attempt collides with it.
		String plate = "粤B" + tail('W', mobile);
		model.bindPlate(owner, plate);
		login(mobile);
		User_AddVehicleActivity add = Robolectric.buildActivity(User_AddVehicleActivity.class).setup().get();
		((TextView) add.findViewById(R.id.tvProvince)).setText("粤B");
		type(add, R.id.edtvechicleno, tail('W', mobile));
		click(add, R.id.btnnext);
		await(() -> "车牌已被绑定".equals(toast()));
		// The already-bound toast is followed by a screen offering to get the plate back, with the
		// plate in its message.
		VehicleNo_GetbackActivity taken = next(add, VehicleNo_GetbackActivity.class);
		assertTrue(text(taken, R.id.tvwmsg1).contains(plate));
		click(taken, R.id.btnYes);
		VehicleNo_GetbackMainActivity claim = next(taken, VehicleNo_GetbackMainActivity.class);
		// The claim form arrives prefilled with the disputed plate and the claimant's mobile.
		assertEquals(plate, text(claim, R.id.edvvehicleno));
		assertEquals(mobile, text(claim, R.id.edvmobile));

		model.passMinutes(2); // the log-in code was sent just now; a new one may follow after a minute
		click(claim, R.id.btnGetVerityNo);
		await(() -> "验证码已发送至您的手机，请注意查收".equals(toast()));
		type(claim, R.id.edvVerify, model.smsCode(mobile));
		click(claim, R.id.btnYes);
		// A verified code alone is not enough; submitting without a licence photo is refused at
		// once.
		assertEquals("还未添加证件照片", toast());

		click(claim, R.id.btnAddphoto);
		clickInDialog("从相册选择");
		ShadowActivity.IntentForResult gallery = shadowOf(claim).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// A real PNG is written to the cache so the gallery result points at a readable file.
		File picked = new File(claim.getCacheDir(), "licence.png");
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(claim).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// After the gallery pick the screen asks for a crop, whose result carries the bitmap
		// itself under "data".
		ShadowActivity.IntentForResult crop = shadowOf(claim).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(claim).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(View.VISIBLE, claim.findViewById(R.id.imgphoto).getVisibility());

		click(claim, R.id.btnYes);
		// Submission is asynchronous; the wait needs the claim to be recorded and the success
		// dialog to be showing.
		await(() -> model.claims.size() > 0 && ShadowDialog.getLatestDialog() != null
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交成功，等待处理") != null);
		clickInDialog("确定");
		assertTrue(claim.isFinishing());
		Model.Claim c = model.claims.get(model.claims.size() - 1);
		assertEquals(plate, c.carno);
		assertEquals(model.user(mobile).id, c.user);
		// The uploaded photo is keyed by the last path segment of the claim's image path.
		assertNotNull(model.uploads.get(c.img.substring(c.img.lastIndexOf('/') + 1)));
		// Submitting a claim does not move the plate: it stays with the original owner.
		assertEquals(model.user(owner).id, model.plates.get(plate).owner);
	}
}
