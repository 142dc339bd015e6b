package com.bravafen.yatapp.ui.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.ImageActivity;
import com.bravafen.yatapp.ui.ImageShowActivity;
import com.bravafen.yatapp.ui.item.GoodsItemActivity;
import com.bravafen.yatapp.ui.item.GoodsItemDetailActivity;
import com.bravafen.yatapp.ui.list.ListGoodsQryActivity;
import com.bravafen.yatapp.ui.list.ListGoodsQryActivityMore;
import com.bravafen.yatapp.widgets.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The goods (grid 1014: ListGoodsQryActivity, no extras, as FuncItem gives; FuncItem is not in the
 * build yet): the list with its search, more filters and paging, the record, its pictures and its
 * auxiliary units.
 */
public class GoodsTest extends ScreenTest {

	/** The first line of each row: the goods code. */
	private static List<String> codes(ListView lv) {
		List<String> codes = new ArrayList<String>();
		for (View row : rows(lv))
			codes.add(((TextView) row.findViewById(R.id.tv_Text)).getText().toString());
		return codes;
	}

	private void search(ListGoodsQryActivity list, String text) throws Exception {
		search(list, R.id.qry_edt, text);
		list.qry(null);
		settled();
	}

	/** The width of the picture an image view shows. */
	private static int shownWidth(ImageView iv) {
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
	}

	private int pictures(String where) throws Exception {
		return server.count("goodspic where " + where);
	}

	/** The record of 矿泉水 (two pictures, one auxiliary unit), as the goods list opens it. */
	private GoodsItemActivity waterRecord() throws Exception {
		return open(GoodsItemActivity.class, intent(GoodsItemActivity.class).putExtra("goodsid", 1L));
	}

	/** Picks a unit in the unit field's picker (商品单位). */
	private void pickUnit(Activity unit, String name) throws Exception {
		field(unit, "单位").performClick();
		settled();
		ListView picker = (ListView) shown(R.id.dlg_type_list);
		for (int i = 0; i < picker.getAdapter().getCount(); i++) {
			View item = picker.getAdapter().getView(i, null, picker).findViewById(R.id.tv_item);
			if (((TextView) item).getText().toString().equals(name)) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no unit " + name);
	}

	@Test
	public void goodsListSearchesFiltersPagesAndOpensTheRecord() throws Exception {
		ready();
		ListGoodsQryActivity list = open(ListGoodsQryActivity.class, intent(ListGoodsQryActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.goods_list);
		assertEquals("商品信息", title(list));
		assertEquals(Arrays.asList("SP001", "SP002", "SP003", "SP004", "SP005"), codes(lv));
		assertEquals("已加载全部数据", footer(lv));
		assertEquals("SP001|矿泉水|550ml*24|箱|175.00|", texts(rows(lv).get(0)));  // the stock of every store

		// the search: name, code, spec or pinyin; nothing found says so
		search(list, "橙");
		assertEquals(Arrays.asList("SP002"), codes(lv));
		assertTrue(texts(rows(lv).get(0)).contains("橙汁"));
		search(list, "没有这个商品");
		assertEquals(Arrays.asList(), codes(lv));
		assertEquals("没有数据", footer(lv));

		// more filters (80): the spec, stopped goods left out unless asked for
		server.exec("update goodsitem set ISSTOP = 1 where ID = 5");
		shadowOf(list).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(list).getNextStartedActivity();
		ListGoodsQryActivityMore more = Robolectric.buildActivity(ListGoodsQryActivityMore.class, moreIntent).setup().get();
		((EditText) more.findViewById(R.id.edt_goodsspec)).setText("*24");
		more.btnQry(null);
		shadowOf(list).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		settled();
		assertEquals(Arrays.asList("SP001"), codes(lv));

		// pages of 100 by the display order: the footer loads the next
		server.exec("insert into goodsitem (GOODSCODE, GOODSNAME) select 'T' || lpad(X, 3, '0'), '测试' || X from system_range(1, 100)");
		search(list, "");
		assertEquals(100, codes(lv).size());
		assertEquals("加载更多", footer(lv));
		((XListView) lv).getFooterView().performClick();
		settled();
		assertEquals(104, codes(lv).size());
		assertEquals("T100", codes(lv).get(103));
		assertEquals("已加载全部数据", footer(lv));

		// a row opens the goods record (60)
		rows(lv).get(1).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(GoodsItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2L, open.getLongExtra("goodsid", 0));
	}

	@Test
	public void goodsPicturesAreShownMadeMainDeletedAndAddedAndSaved() throws Exception {
		ready();
		GoodsItemActivity goods = waterRecord();
		goods.findViewById(R.id.iv_goodspic).performClick();
		Intent pics = shadowOf(goods).getNextStartedActivity();
		assertEquals(1L, pics.getLongExtra("id", 0));
		ImageActivity image = open(ImageActivity.class, pics);
		GridLayout grid = (GridLayout) image.findViewById(R.id.gridlayout);
		assertEquals(3, grid.getChildCount());

		// the viewer shows the picture tapped: the blue 3x3 one
		grid.getChildAt(1).performClick();
		ImageShowActivity viewer = open(ImageShowActivity.class, shadowOf(image).getNextStartedActivity());
		assertEquals(3, shownWidth((ImageView) viewer.findViewById(R.id.iv_show)));

		// 修改, tap the blue one: the main picture; 保存 saves it
		shadowOf(image).clickMenuItem(R.id.updata);
		grid.getChildAt(1).performClick();
		shadowOf(image).clickMenuItem(R.id.updata);
		settled();
		assertEquals(1, pictures("ID = 2 and ISDEFAULT = 1"));
		assertEquals(1, pictures("ID = 1 and ISDEFAULT = 0"));

		// 修改, delete the red one (not the main one): 保存 saves the delete
		shadowOf(image).clickMenuItem(R.id.updata);
		grid.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals(2, grid.getChildCount());
		shadowOf(image).clickMenuItem(R.id.updata);
		settled();
		assertEquals(1, pictures("GOODSID = 1"));
		assertEquals(0, server.count("goodspic_content where ID = 1"));

		// 修改, add from the album: the cropped picture is saved with its content, which the list shows
		shadowOf(image).clickMenuItem(R.id.updata);
		image.onMenuItemClick(new RoboMenuItem(R.id.itemPhoto));
		Intent album = shadowOf(image).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(image).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(image).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(image).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)));
		settled();
		assertEquals(1, pictures("GOODSID = 1 and ID <> 2 and SMALL is not null"));
		assertEquals(3, grid.getChildCount());
		// the camera writes its photo where the crop then reads it
		image.onMenuItemClick(new RoboMenuItem(R.id.itemCamera));
		Intent camera = shadowOf(image).getNextStartedActivity();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(image).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo, shadowOf(image).getNextStartedActivity().getData());

		// leaving answers 999 with the main picture, which the record shows
		image.finish();
		assertEquals(999, shadowOf(image).getResultCode());
		shadowOf(goods).receiveResult(pics, 999, shadowOf(image).getResultIntent());
		assertEquals(3, shownWidth((ImageView) goods.findViewById(R.id.iv_goodspic)));
	}

	@Test
	public void goodsAuxiliaryUnitIsAddedFromTheRecord() throws Exception {
		ready();
		GoodsItemActivity goods = waterRecord();
		LinearLayout units = (LinearLayout) goods.findViewById(R.id.ll_unit);
		assertEquals("托 = 40.0箱|", texts(units));

		goods.findViewById(R.id.tv_addunit).performClick();
		Intent add = shadowOf(goods).getNextStartedActivity();
		GoodsItemDetailActivity unit = open(GoodsItemDetailActivity.class, add);
		assertEquals("添加辅助单位", title(unit));
		pickUnit(unit, "个");
		assertEquals("个", field(unit, "单位").getText().toString());
		type(unit, "换算率", "12");
		unit.findViewById(R.id.btn_Ok).performClick();
		assertTrue(unit.isFinishing());
		// its answer 60 saves the units
		shadowOf(goods).receiveResult(add, shadowOf(unit).getResultCode(), shadowOf(unit).getResultIntent());
		settled();
		assertEquals("托 = 40.0箱|个 = 12.0箱|", texts(units));
		assertEquals(1, server.count("goodsunit where GOODSID = 1 and UNIT = '个' and RATIO = 12"));
	}

	@Test
	public void deletingOneOfTwoAuxiliaryUnitsShowsTheOther() throws Exception {
		ready();
		server.exec("insert into goodsunit (GOODSID, UNIT, RATIO) values (1, '个', 12)");
		GoodsItemActivity goods = waterRecord();
		LinearLayout units = (LinearLayout) goods.findViewById(R.id.ll_unit);
		assertEquals("托 = 40.0箱|个 = 12.0箱|", texts(units));
		units.getChildAt(0).performClick();
		GoodsItemDetailActivity unit = open(GoodsItemDetailActivity.class, shadowOf(goods).getNextStartedActivity());
		unit.findViewById(R.id.btn_del).performClick();
		assertFalse(unit.isFinishing());
		assertEquals("个", field(unit, "单位").getText().toString());
	}

	@Test
	public void auxiliaryUnitDiffersFromTheBaseAndOtherUnitsAndHasARatio() throws Exception {
		ready();
		server.exec("insert into dataitem (DATATYPE, DATA2) values ('商品单位', '托')");
		GoodsItemActivity goods = waterRecord();
		goods.findViewById(R.id.tv_addunit).performClick();
		GoodsItemDetailActivity unit = open(GoodsItemDetailActivity.class, shadowOf(goods).getNextStartedActivity());
		pickUnit(unit, "箱");
		assertEquals("辅助单位不能与基本单位一致啥", ShadowToast.getTextOfLatestToast());
		assertEquals("", field(unit, "单位").getText().toString());
		pickUnit(unit, "托");
		assertEquals("辅助单位不能重复", ShadowToast.getTextOfLatestToast());
		pickUnit(unit, "个");
		assertEquals("个", field(unit, "单位").getText().toString());
		unit.findViewById(R.id.btn_Ok).performClick();
		assertEquals("辅助单位不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(unit.isFinishing());
	}
}
