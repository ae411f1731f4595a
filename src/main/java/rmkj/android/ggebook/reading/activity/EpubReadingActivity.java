/*
 * EPUB reader screen. It swaps in an RMEPUBView whose spine loading shows fixed-layout chapters as
 * a single bitmap in ivFullChapter. A spine item counts as fixed-layout when its property is
 * non-null. Every other case, and every failure, falls back to the normal web-view load. It then
 * builds an RMReadController bound to the book path and user id, registers this activity as its
 * listener, and starts loading. The menu button passes the book on to the EPUB menu screen.
 */
package rmkj.android.ggebook.reading.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.f.xbnlkjdxcbs.utils.UserManager;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rmkj.lib.read.RMReadController;
import rmkj.lib.read.epub.entity.RMEPUBOPFSpineItem;
import rmkj.lib.read.epub.entity.RMEPUBResourceProvider;
import rmkj.lib.read.epub.entity.RMEPUBZipObject;
import rmkj.lib.read.itf.IRMObejctInterface;
import rmkj.lib.read.util.RMUtilFileStream;
import rmkj.lib.read.view.RMEPUBView;

/**
 * epub书籍阅读Activity
 */
public class EpubReadingActivity extends RMWebReadingActivity {
	//图片固定布局文档处理规则类
	Pattern imgPattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>"); 
	
	/**
	 * 获取EPUB阅读的View
	 */
	@Override
	public RMEPUBView getDocumentView(Bundle savedInstanceState) {
		// Each branch that does not show an image hides ivLayout before calling super, so a
		// previous chapter's picture never covers a normal chapter.
		epubview = new RMEPUBView(this){
			@Override
			protected void doLoadSpine(int index, IRMObejctInterface obj,
					RMEPUBResourceProvider provider) {
				RMEPUBZipObject zipObj = (RMEPUBZipObject)obj;
				if(zipObj != null){
					//这里要获取下是否是固定布局，如果是就打开图片
					RMEPUBOPFSpineItem item = zipObj.getOpfManager().getSpine().getList().get(index);
					if(item.getProperty() != null){ //固定版式
						// The load-complete callback is sent before the image is read. It has
						// already fired even if the code later falls back to super.
						jsInterface.onJSLoadComplete(0, 1, -1, -1);
						//直接加载图片
						try {
							//获取当前页
							String file = zipObj.getSpineFile(index);
							//获取网页内容
							String html = RMUtilFileStream.getTextFromFile(provider.getSpineContent(file), "utf-8");
							
							//使用正则解析HTML
							Matcher matcher = imgPattern.matcher(html);
							
							// Only the first img tag of the page is used. Example: spine file
							// OEBPS/Text/p1.xhtml with src ../Images/a.jpg resolves to
							// OEBPS/Text/../Images/a.jpg.
							if (matcher.find()) {
								//获取当前文件所在的目录
								String parentPath = new File(file).getParent() + File.separator;
								
								// Collapsing a doubled separator keeps the joined path well formed
								// when getParent already ends with one.
								File file3 = new File(parentPath.replace(File.separator+File.separator, File.separator), matcher.group(1)); //解析相对位置
								
								//解码图片并用ImageView显示
								InputStream imgIn = provider.getSpineContent(file3.getCanonicalPath().substring(1));
								Bitmap bmp;
								// The stream is closed in finally, even if decoding throws.
								try {
									bmp = BitmapFactory.decodeStream(imgIn);
								} finally {
									imgIn.close();
								}
								// If decodeStream returns null (data that is not an image), the
								// chapter is loaded normally instead.
								if (bmp != null) {
									ivFullChapter.setImageBitmap(bmp);
									ivLayout.setVisibility(View.VISIBLE);
								} else {
									ivLayout.setVisibility(View.GONE);
									super.doLoadSpine(index, obj, provider);
								}

							}else{
								ivLayout.setVisibility(View.GONE);
								super.doLoadSpine(index, obj, provider);
							}
						} catch (Exception e) {
						// Any failure, such as a missing resource or a read error, falls back to
						// the normal load.
						e.printStackTrace();
						ivLayout.setVisibility(View.GONE);
						super.doLoadSpine(index, obj, provider);
					}
						
							
					}else{
						ivLayout.setVisibility(View.GONE);
						super.doLoadSpine(index, obj, provider);
					}
				}else{
					ivLayout.setVisibility(View.GONE);
					super.doLoadSpine(index, obj, provider);
				}
				
				
			}
		};
		// The listeners and the selection listener are registered before loadEpubRzp starts, so
		// callbacks raised while loading reach this activity.
		if(isInTrial()){
			container = new RMReadController(epubview, book.getBookLocalPath(),UserManager.currentUserInfo.getUserId());
			container.setOnJSClick(this);
			container.setOnPageChaneListener(this);
			container.setOnSpineChangedListener(this);
			container.setOnSelectionListener(selectionListener);
			container.loadEpubRzp(book.getBookLocalPath(),this);
		}else{
			container = new RMReadController(epubview, book.getBookLocalPath(),UserManager.currentUserInfo.getUserId());
			container.setOnJSClick(this);
			container.setOnPageChaneListener(this);
			container.setOnSpineChangedListener(this);
			container.setOnSelectionListener(selectionListener);
			container.loadEpubRzp(book.getBookLocalPath(),this);
		}
		return epubview;
	}

	
	@Override
	public void onClickMenu() {
		Intent i = new Intent(EpubReadingActivity.this,EpubReadingMenuActivity.class);
		//作者为空时从页面获取
		if(book.getBookAuthor() == null){
			book.setBookAuthor(epubview.getBookAuthor()); //设置作者
		}
		i.putExtra(ACTIVITY_BOOK_KEY,book);
		startActivityForResult(i, 1);
	}
	
}
