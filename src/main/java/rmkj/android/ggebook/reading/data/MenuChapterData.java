/*
 * Builds flat MenuDirBean lists for the contents menu from three sources: the PDF outline held by
 * OutlineActivityData, the EPUB NCX navigation points, and the TXT spine names. The EPUB and TXT
 * methods cast RMReadController.GLOBAL_DATA.object to their own type, so each one is to be called
 * only while a book of that format is open.
 */
package rmkj.android.ggebook.reading.data;

import com.artifex.mupdf.OutlineActivityData;
import com.artifex.mupdf.OutlineItem;

import java.util.ArrayList;
import java.util.List;

import rmkj.android.ggebook.reading.bean.MenuDirBean;
import rmkj.lib.read.RMReadController;
import rmkj.lib.read.epub.entity.RMEPUBNCXNavPoint;
import rmkj.lib.read.epub.entity.RMEPUBObject;
import rmkj.lib.read.txt.entry.RMTXTObject;

/**
 * 目录数据类.<br>
 * 包括pdf,txt,epub三种.
 *
 */
public class MenuChapterData {

	/**
	 * 获取pdf目录
	 */
	public static List<MenuDirBean> getPDFDirList() {
		// A missing outline yields an empty list rather than null, so adapters can still call
		// size() on the result.
		OutlineItem[] items = OutlineActivityData.get().items;
		List<MenuDirBean> list = new ArrayList<MenuDirBean>();
		if (items == null) {
			return list;
		}
		for (int i = 0; i < items.length; i++) {
			MenuDirBean data = new MenuDirBean();
			// PDF entries carry level, page and title; the page later serves as the item id in
			// DocumentMenuAdapter.
			data.setLevel(items[i].level);
			data.setPage(items[i].page);
			data.setTitle(items[i].title);
			list.add(data);
		}
		return list;
	}

	/**
	 * 获取epub的目录
	 */
	public static List<MenuDirBean> getEPUBDirList() {
		RMEPUBObject rmEPUBObject = (RMEPUBObject) RMReadController.GLOBAL_DATA.object;
		List<MenuDirBean> list = new ArrayList<MenuDirBean>();
		// EPUB entries copy only level, title and source link, and no page is set for them.
		List<RMEPUBNCXNavPoint> chilrlist = rmEPUBObject.getNcxManager().getNav().getNavPoints();
		for (int i = 0; i < chilrlist.size(); i++) {
			RMEPUBNCXNavPoint navp = chilrlist.get(i);
			MenuDirBean data = new MenuDirBean();
			data.setLevel(navp.getLevel());
			data.setTitle(navp.getText());
			data.setAnthor(navp.getSrc());
			list.add(data);
		}
		return list;
	}

	/**
	 * 获取txt目录
	 */
	public static List<MenuDirBean> getTxtDirList() {
		List<MenuDirBean> list = new ArrayList<MenuDirBean>();
		RMTXTObject txtObject = (RMTXTObject) RMReadController.GLOBAL_DATA.object;
		// A TXT book with a single spine gets an empty list. With several spines, each spine
		// becomes one level-0 entry named by getSpineName; for example, three spines give three
		// entries for indexes 0 to 2.
		if (txtObject.getTotalSpine() > 1) {
			for (int i = 0; i < txtObject.getTotalSpine(); i++) {
				MenuDirBean data = new MenuDirBean();
				data.setLevel(0);
				data.setTitle(txtObject.getSpineName(i));
				list.add(data);
			}
		}
		return list;
	}

}
