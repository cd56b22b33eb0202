package cn.net.ixvedex.std.processedit.word;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.LibraryLoader;
import com.jacob.com.Variant;

/**
 * @description <p>通过JACOB实现EXCEL常用操作封装类</p>
 */
public class KExcelUtil {

    /**
     * All handles are static, so only one Excel instance and one open workbook's sheets are
     * tracked at a time.
     */
    public static ActiveXComponent EXCELAPP = null;
    // 工作簿
    public static Dispatch WORKBOOKS = null;
    public static Dispatch SELECTION = null;
    public static Dispatch SHEETS= null;
    
    /** 启动EXCEL
     * @param initSTA boolean
     * @throws Exception
     */
    public static void startExcel(boolean initSTA) throws Exception {
        // The STA init and native library load must happen on the calling thread before any COM
        // object is created.
        if(initSTA) {
            ComThread.InitSTA();
            LibraryLoader.loadJacobLibrary();
        }
        EXCELAPP = new ActiveXComponent("Excel.Application"); 
        // 如需调试请设置为true
        EXCELAPP.setProperty("Visible", new Variant(false));
        WORKBOOKS = EXCELAPP.getProperty("Workbooks").toDispatch();
    }
    
    /** 关闭EXCEL
     * @param realeaseComThread 是否释放COM线程
     */
    public static void closeExcel(boolean realeaseComThread){
        if(EXCELAPP != null) {
            try {
                EXCELAPP.invoke("Quit", new Variant[] {});
                // Left non-null if Quit throws, so a later call will try Quit again.
                EXCELAPP = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Pass true only when startExcel initialized this thread; it is released even when Excel
        // did not start.
        if(realeaseComThread) {                
            try {
                ComThread.Release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /** 读取指定EXCEL文档
     * @param path String 文件路径
     * @return 返回工作簿，打开失败时返回null
     */
    public static Dispatch open(String path) {
        try {            
            // 打开文档
            Dispatch doc = Dispatch.call(WORKBOOKS, "Open", new Object[] { path }).toDispatch();
            // SHEETS is replaced by each open call, so the sheet getters act on the most recently
            // opened workbook.
            SELECTION = Dispatch.get(EXCELAPP,"Selection").toDispatch();
            SHEETS = Dispatch.get(doc, "sheets").toDispatch();
            return doc;
        } catch (Exception e) {
            // Any COM failure, such as a missing file, returns null instead of throwing.
            return null;
        }
    }
    
    
    /**
     * 关闭文档
     *@param document 文档
     *@param save 是否保存
     */
    public static void close(Dispatch document, boolean save) {
        Dispatch.call(document, "Close", new Variant(save));
    }
    
    /** 获取EXCEL单元表
     * @param name String 单元表名
     * @return 返回单元表
     */
    public static Dispatch getSheetByName(String name) {
        // The value 2 is the DISPATCH_PROPERTYGET flag, reading the indexed Item property; an
        // unknown name throws.
        return  Dispatch.invoke(SHEETS, "Item", 2, new Object[] { name }, new int[1]).toDispatch();
    }
    
    /** 获取EXCEL单元表
     * @param index int 单元表下标
     * @return 返回单元表
     */
    public static Dispatch getSheetByIndex(Integer index) {
        return  Dispatch.invoke(SHEETS, "Item", 2, new Object[] { index }, new int[1]).toDispatch();
    }
    
    /** 拷贝单元表区域
     * @param sheet 单元表
     * @param range String 区域
     */
    public static void copySheet(Dispatch sheet, String range) {
        // Copies to the system clipboard, overwriting what was there.
        Dispatch content = Dispatch.invoke(sheet, "Range", 2, new Object[] { range }, new int[1]).toDispatch();
        // 拷贝上下文指定位置
        Dispatch.call(content, "Copy");
    }
    
}
