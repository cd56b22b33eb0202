/*
 * Drives a hidden Word instance over COM through JACOB to fill template documents and to merge,
 * count pages in, number and save Word files. startWord must run first on the calling thread: it
 * sets up the COM apartment, creates the application and caches its Documents collection. Each
 * successful open() also refreshes the shared SELECTION, and the selection-based helpers rely on
 * it belonging to the document opened last, so the order of open calls decides where text and
 * pastes land. writeToWord opens a template and fills it, then saves it under a new path or closes
 * it saving in place. closeWord quits the application and releases the COM thread.
 */
package cn.net.ixvedex.std.processedit.word;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.LibraryLoader;
import com.jacob.com.Variant;
import com.teamcenter.rac.kernel.TCComponentDataset;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.Registry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KWordUtil
{
    /**
     * Resolved once for this class; it supplies the missing-file message format and the
     * page-number and page-count placeholder formats used by setAppendWordPageNumAndCount.
     */
    public static final Registry REG              = Registry.getRegistry(KWordUtil.class);

    /**
     * Passed as the file-format argument of SaveAs in saveToPDF.
     */
    public static final int      WORD_FORMAT_PDF  = 17;

    /**
     * Documents collection of the running application, set by startWord. While it is null, open
     * fails inside its try and returns null.
     */
    private static Dispatch DOCUMENTS           = null;
    /**
     * Running application, set by startWord and cleared by closeWord only after Quit succeeds.
     * mergeDocFiles also reads its Selection directly.
     */
    public static ActiveXComponent    WORDAPP             = null;

    /**
     * Application-wide selection that every successful open() reassigns. setCellValue, insertText,
     * insertImage, insertExcel, nextPage and the find/replace helpers all act through it, so they
     * only reach a document after that document has been opened last.
     */
    public static Dispatch            SELECTION           = null;

    public static void startWord() throws Exception
    {
        // The COM thread must be initialised before the component is created on this thread.
        // closeWord's ComThread.Release pairs with this call, so both should run on the same
        // thread.
        ComThread.InitSTA();
        LibraryLoader.loadJacobLibrary();
        WORDAPP = new ActiveXComponent("Word.Application");
        // Keeping Word hidden and its alerts off stops Open, SaveAs and Close from waiting on
        // dialogs during unattended runs.
        WORDAPP.setProperty("Visible", new Variant(false));
        WORDAPP.setProperty("DisplayAlerts", new Variant(false));
        DOCUMENTS = WORDAPP.getProperty("Documents").toDispatch();
    }

    public static void closeWord()
    {
        // Does nothing if startWord never ran or an earlier Quit succeeded. If Quit throws,
        // WORDAPP stays set and the COM thread is still released.
        if (WORDAPP != null)
        {
            try
            {
                WORDAPP.invoke("Quit", new Variant[] {});
                WORDAPP = null;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                ComThread.Release();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * One cell write: 1-based row and column within a table. setCellValue writes null text as an
     * empty string and skips a row or column that is zero or negative.
     */
    public static class TableText
    {
        int    row;
        int    col;
        String text;

        public TableText(int row, int col, String text)
        {
            super();
            this.row = row;
            this.col = col;
            this.text = text;
        }
    }

    /**
     * A picture to place at a named bookmark. A width or height of zero or less leaves that
     * dimension as inserted. writeToWord also writes picName into textData under the key bookMark
     * + "_Name".
     */
    public static class PicInfo
    {
        int    width;
        int    height;
        String bookMark;
        File   picFile;
        String picName;

        public PicInfo(int width, int height, String bookMark, File picFile, String picName)
        {
            super();
            this.width = width;
            this.height = height;
            this.bookMark = bookMark;
            this.picFile = picFile;
            this.picName = picName;
        }
    }

    /**
     * An Excel range to paste at a named bookmark. sheetIndex is passed to KExcelUtil plus one,
     * and range is handed to KExcelUtil.copySheet unchanged.
     */
    public static class ExcelInfo
    {
        int    sheetIndex;
        String bookMark;
        File   excelFile;
        String range;

        public ExcelInfo(int sheetIndex, String bookMark, File excelFile, String range)
        {
            super();
            this.sheetIndex = sheetIndex;
            this.bookMark = bookMark;
            this.excelFile = excelFile;
            this.range = range;
        }
    }

    /**
     * The message is the registry format filled with the absolute path, or with "null" when no
     * file was given.
     */
    public static void checkFileExist(File file) throws Exception
    {
        if (file == null || !file.exists())
            throw new Exception(String.format(REG.getString("filenotexist.ERROR1"),
                    (file == null) ? "null" : file.getAbsolutePath()));
    }

    /**
     * Single-table form. A null list or a tableIndex of zero or less yields an empty map, so no
     * table is touched. For example, tableIndex 2 becomes {2: tableData} and fills the second
     * table, since Word's Tables collection is 1-based.
     */
    public static void writeToWord(File fromFile, File saveFile, Map<String, String> textData, List<TableText> tableData,
            int tableIndex, List<PicInfo> picData, List<ExcelInfo> excelData) throws Exception
    {
        Map<Integer, List<TableText>> tableDataMap = new HashMap<>();
        if (tableData != null && tableIndex > 0)
        {
            tableDataMap.put(tableIndex, tableData);
        }
        writeToWord(fromFile, saveFile, textData, tableDataMap, picData, excelData);
    }

    public static void writeToWord(File fromFile, File saveFile, Map<String, String> textData,
            Map<Integer, List<TableText>> tableDataMap, List<PicInfo> picData, List<ExcelInfo> excelData)
            throws Exception
    {
        // Fails before Word is touched at all.
        checkFileExist(fromFile);
        System.out.println("Write To Word: " + fromFile.getAbsolutePath());
        // Needs startWord to have run. open returns null for any failure, including when no
        // application exists.
        Dispatch document = open(fromFile.getAbsolutePath());
        if (document == null)
        {
            throw new Exception("Open file failed: " + fromFile.getAbsolutePath());
        }
        if (textData == null)
        {
            // A mutable map is needed because picture names are added below. A map supplied by the
            // caller is changed in place and keeps the added "_Name" keys afterwards.
            textData = new HashMap<>();
        }
        if (picData != null && picData.size() > 0)
        {
            for (int i = 0; i < picData.size(); i++)
            {
                PicInfo data = picData.get(i);
                // Example: bookmark "Fig1" with picName "Layout" adds "Fig1_Name" -> "Layout". A
                // custom property or bookmark with that name then receives the caption in the
                // steps below.
                textData.put(data.bookMark + "_Name", data.picName);
            }
        }
        // The finally block closes the document even if a step throws. With saveFile null the
        // close saves the edits into fromFile itself. Otherwise SaveAs has already moved the
        // document to saveFile, and the close saves nothing further.
        try
        {
            // 设置自定义参数
            setCustomProperties(document, textData);

            // 填入 BookMark
            setBookMarks(document, textData);

            // 填入表格内容
            for (Integer tableIndex : tableDataMap.keySet())
            {
                // tableDataMap is iterated without a null check, so callers of this overload must
                // pass a map, which may be empty.
                setTableData(document, tableDataMap.get(tableIndex), tableIndex);
            }

            // 插入图片
            setPicData(document, picData);

            // 插入Excel内容
            setExcelData(document, excelData);

            // 保存到新文件
            if (saveFile != null)
                saveTo(document, saveFile.getAbsolutePath());

        } finally
        {
            // 关闭文档
            close(document, saveFile == null);
        }
    }

    /**
     * Only properties that already exist are written; missing names are logged, never created.
     * Afterwards every field is updated so that fields showing document properties pick up the new
     * values. Returns without changes when the properties collection cannot be read.
     */
    public static void setCustomProperties(Dispatch document, Map<String, String> textData)
    {

        // 设置自定义参数
        Dispatch custDocProps = getDocumentCustomProperties(document);
        if (custDocProps == null)
            return;

        for (String key : textData.keySet())
        {
            String value = textData.get(key);
            // 设置自定义参数
            setCustomProperty(custDocProps, key, value);
        }
        updateFields(document);
    }

    /**
     * Returns "" when the properties collection or the named property cannot be obtained.
     * Otherwise returns the string form of the property's Value.
     */
    public static String getDocumentProperty(Dispatch document, String key)
    {
        Dispatch custDocProps = getDocumentCustomProperties(document);
        if (custDocProps == null)
            return "";
        Dispatch prop = getCustomProperty(custDocProps, key);
        if (prop == null)
            return "";
        return Dispatch.get(prop, "Value").toString();
    }

    /**
     * For each entry, a null or missing file is logged and skipped, and so is a bookmark that is
     * not found. Otherwise selectBookMark moves SELECTION onto the bookmark's range, and the image
     * is added at that selection.
     */
    public static void setPicData(Dispatch document, List<PicInfo> picData)
    {
        int cnt = (picData == null) ? 0 : picData.size();
        for (int i = 0; i < cnt; i++)
        {
            PicInfo picInfo = picData.get(i);
            System.out.println(String.format("Insert Image [%s][%d, %d]: %s", //
                    picInfo.bookMark, //
                    picInfo.width, picInfo.height, //
                    (picInfo.picFile == null) ? "null" : picInfo.picFile.getAbsolutePath()//
            ));
            if (picInfo.picFile == null || !picInfo.picFile.exists())
            {
                System.out.println(">> File Not Exist");
                continue;
            }
            if (selectBookMark(document, picInfo.bookMark))
            {
                insertImage(picInfo.picFile.getAbsolutePath(), picInfo.width, picInfo.height);
            } else
            {
                System.out.println(">> No Bookmark Found: " + picInfo.bookMark);
            }
        }
    }

    /**
     * Works like setPicData, but each entry that is found starts, uses and closes its own Excel
     * instance through insertExcel.
     */
    public static void setExcelData(Dispatch document, List<ExcelInfo> excelData)
    {
        int cnt = (excelData == null) ? 0 : excelData.size();
        for (int i = 0; i < cnt; i++)
        {
            ExcelInfo excelInfo = excelData.get(i);
            System.out.println(String.format("Insert Excel [%s][%d]: %s", //
                    excelInfo.bookMark, //
                    excelInfo.sheetIndex, //
                    (excelInfo.excelFile == null) ? "null" : excelInfo.excelFile.getAbsolutePath()//
            ));
            if (excelInfo.excelFile == null || !excelInfo.excelFile.exists())
            {
                System.out.println(">> File Not Exist");
                continue;
            }
            if (selectBookMark(document, excelInfo.bookMark))
            {
                insertExcel(excelInfo.excelFile.getAbsolutePath(), excelInfo.sheetIndex, excelInfo.range);
            } else
            {
                System.out.println(">> No Bookmark Found: " + excelInfo.bookMark);
            }
        }
    }

    /**
     * Returns before looking up the table when the list is null or empty. Rows are added first so
     * that every requested row exists. Columns are never added, so an out-of-range column is
     * logged as a missing cell. Example: a 3-row table with entries up to row 5 gets two rows
     * added, then each cell is written.
     */
    public static void setTableData(Dispatch document, List<TableText> tableData, int tableIndex)
    {
        int cnt = (tableData == null) ? 0 : tableData.size();
        if (cnt == 0)
            return;

        Dispatch table = getTable(document, tableIndex);
        if (table == null)
        {
            System.out.println("No Table Found At Index: " + tableIndex);
            return;
        }

        int maxRowNum = 0;
        for (TableText tableText : tableData)
        {
            if (tableText.row > maxRowNum)
                maxRowNum = tableText.row;
        }
        checkMaxRow(table, maxRowNum);
        for (int i = 0; i < cnt; i++)
        {
            setCellValue(table, tableData.get(i));
        }
    }

    /**
     * Writes through SELECTION: the cell is selected, then the selection's text is set. This only
     * works while SELECTION belongs to the document that holds the table, as open() arranges.
     */
    public static void setCellValue(Dispatch table, TableText tableText)
    {
        if (tableText == null)
            return;
        int col = tableText.col;
        int row = tableText.row;
        String value = (tableText.text == null) ? "" : tableText.text;
        if (col <= 0 || row <= 0)
            return;

        Dispatch cell = getTableCell(table, row, col);
        if (cell == null)
        {
            System.out.println(String.format("Cell Not Exist: [%d, %d] = [%s]", row, col, value));
            return;
        }
        try
        {
            Dispatch.call(cell, "Select");
            Dispatch.put(SELECTION, "Text", value);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new paragraph at the given selection.
     */
    public static void Enter(Dispatch selection)
    {
        Dispatch.call(selection, "TypeParagraph");
    }

    /**
     * Only appends rows, never removes them. Example: rowCnt 3 and maxRowNum 5 run the loop for i
     * = 4 and 5, adding two rows. Errors are printed and swallowed, so setTableData goes on
     * writing cells.
     */
    public static void checkMaxRow(Dispatch table, int maxRowNum)
    {
        if (maxRowNum <= 0)
        {
            return;
        }
        try
        {
            Dispatch rows = Dispatch.call(table, "Rows").toDispatch();
            int rowCnt = Dispatch.call(rows, "Count").getInt();
            System.out.println("check row count: " + rowCnt + " -> " + maxRowNum);
            for (int i = rowCnt + 1; i <= maxRowNum; i++)
            {
                Dispatch.call(rows, "Add").toDispatch();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * row and col are 1-based. Returns null whenever Word rejects the coordinates, and callers
     * treat that as a missing cell.
     */
    public static Dispatch getTableCell(Dispatch table, int row, int col)
    {
        try
        {
            return Dispatch.call(table, "Cell", new Object[] { new Variant(row), new Variant(col) }).toDispatch();
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * tableIndex is 1-based. Returns null when the index is out of range or the lookup fails.
     */
    public static Dispatch getTable(Dispatch document, int tableIndex)
    {
        try
        {
            Dispatch tables = Dispatch.call(document, "Tables").toDispatch();
            return Dispatch.call(tables, "Item", new Object[] { new Variant(tableIndex) }).toDispatch();
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * An unknown name makes Item throw, which is returned as null. Callers read null as "property
     * does not exist".
     */
    public static Dispatch getCustomProperty(Dispatch custDocProps, String cusPropName)
    {
        try
        {
            return Dispatch.call(custDocProps, "Item", new Object[] { cusPropName }).toDispatch();
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Sets the Value of a property object that was already looked up. Failures are printed, not
     * thrown.
     */
    public static void setCustomProperty(Dispatch custDocProp, String value)
    {
        try
        {
            Dispatch.put(custDocProp, "Value", value);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Visits each story range by index and updates every field in it. A story range or field that
     * cannot be fetched is skipped. Any other failure is printed and ends the update.
     */
    public static void updateFields(Dispatch document)
    {
        try
        {
            Dispatch StoryRanges = Dispatch.call(document, "StoryRanges").toDispatch();

            int rangeCnt = Dispatch.call(StoryRanges, "Count").getInt();

            for (int i = 1; i <= rangeCnt; i++)
            {
                Dispatch item;
                try
                {
                    item = Dispatch.call(StoryRanges, "Item", new Object[] { i }).toDispatch();
                } catch (Exception e)
                {
                    continue;
                }
                Dispatch Fields = Dispatch.call(item, "Fields").toDispatch();

                int fieldCnt = Dispatch.call(Fields, "Count").getInt();

                for (int j = 1; j <= fieldCnt; j++)
                {
                    Dispatch field;
                    try
                    {
                        field = Dispatch.call(Fields, "Item", new Object[] { j }).toDispatch();
                    } catch (Exception e)
                    {
                        continue;
                    }
                    Dispatch.call(field, "Update");
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks the property up by name and delegates to the two-argument overload. The loop over the
     * name-value map calls it once per entry.
     */
    public static void setCustomProperty(Dispatch custDocProps, String name, String value)
    {
        System.out.println(String.format("Set Custom Property: [%s] = [%s]", name, value));
        Dispatch prop = getCustomProperty(custDocProps, name);
        if (prop != null)
        {
            setCustomProperty(prop, value);
        } else
        {
            System.out.println(">> Property not exist: " + name);
        }
    }

    /**
     * Bookmarks are visited by index from 1 to a count read once. Only those whose name is a key
     * of textMap are rewritten. Keys that match no bookmark are ignored without a message.
     */
    public static void setBookMarks(Dispatch document, Map<String, String> textMap)
    {
        Dispatch bookMarks = Dispatch.call(document, "Bookmarks").toDispatch();
        int bCount = Dispatch.get(bookMarks, "Count").getInt();
        for (int i = 1; i <= bCount; i++)
        {
            Dispatch items = Dispatch.call(bookMarks, "Item", new Object[] { i }).toDispatch();
            // String.valueOf turns a null name into "null", and the replaceAll then blanks it.
            String bookMarkKey = String.valueOf(Dispatch.get(items, "Name").getString()).replaceAll("null", "");
            if (textMap.containsKey(bookMarkKey))
            {
                Dispatch range = Dispatch.get(items, "Range").toDispatch();
                // The old text is read only for the log line below.
                String oldBookMarkValue = String.valueOf(Dispatch.get(range, "Text").getString()).replaceAll("null", "");

                String newBookMarkValue = textMap.get(bookMarkKey);
                Dispatch.put(range, "Text", new Variant(newBookMarkValue));
                // Setting the text deletes the bookmark: add it back, so the indices hold
                Dispatch.call(bookMarks, "Add", bookMarkKey, range);
                System.out.println(String.format("Set Bookmark [%s]: [%s] -> [%s]", //
                        bookMarkKey, oldBookMarkValue, newBookMarkValue));
            }
        }
    }

    /**
     * Replaces whatever SELECTION currently covers with newText.
     */
    public static void insertText(String newText)
    {
        Dispatch.put(SELECTION, "Text", newText);
    }

    /**
     * Linear scan that compares names with case-sensitive equals. On the first match it selects
     * that bookmark's range and returns true. When nothing matches, the selection is left where it
     * was and the method returns false.
     */
    public static boolean selectBookMark(Dispatch document, String bookmark)
    {
        Dispatch bookMarks = Dispatch.call(document, "Bookmarks").toDispatch();
        int bCount = Dispatch.get(bookMarks, "Count").getInt();
        for (int i = 1; i <= bCount; i++)
        {
            Dispatch items = Dispatch.call(bookMarks, "Item", new Object[] { i }).toDispatch();
            String bookMarkKey = String.valueOf(Dispatch.get(items, "Name").getString()).replaceAll("null", "");
            if (bookmark.equals(bookMarkKey))
            {
                Dispatch range = Dispatch.get(items, "Range").toDispatch();
                Dispatch.call(range, "Select");
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the picture as an inline shape at SELECTION. Width and height are in points, and each
     * is set only when positive, so 0 keeps that dimension as Word inserted it. An empty path does
     * nothing.
     */
    public static void insertImage(String imagePath, int w, int h)
    {
        if (KUtil.isEmpty(imagePath))
            return;
        Dispatch picture = Dispatch.call(Dispatch.get(SELECTION, "InLineShapes").toDispatch(), "AddPicture",
                new Object[] { imagePath }).toDispatch();
        Dispatch.call(picture, "Select");
        if (w > 0)
            Dispatch.put(picture, "Width", new Variant(w));
        if (h > 0)
            Dispatch.put(picture, "Height", new Variant(h));
    }

    /**
     * Starts a hidden Excel through KExcelUtil, opens the workbook, copies the range to the
     * clipboard and pastes it into the Word selection's range. The workbook is closed without
     * saving on success. Excel is closed in finally even when opening or copying fails. Errors are
     * printed rather than thrown, so setExcelData continues with the next entry.
     */
    public static void insertExcel(String excelPath, int sheetIndex, String range)
    {
        if (KUtil.isEmpty(excelPath))
            return;
        try
        {
            KExcelUtil.startExcel(false);
            Dispatch wb = KExcelUtil.open(excelPath);
            // ExcelInfo.sheetIndex 0 is requested as index 1 from KExcelUtil.
            Dispatch sheet = KExcelUtil.getSheetByIndex(sheetIndex + 1);
            KExcelUtil.copySheet(sheet, range);
            Dispatch textRange = Dispatch.get(SELECTION, "Range").toDispatch();
            Dispatch.call(textRange, "Paste");
            KExcelUtil.close(wb, false);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            KExcelUtil.closeExcel(false);
        }
    }

    /**
     * Inserts a break of type 2 at SELECTION. mergeDocFiles2 calls it before each pasted document.
     */
    public static void nextPage()
    {
        Dispatch.call(SELECTION, "InsertBreak", new Object[] { new Variant(2) });
    }

    /**
     * After this SaveAs, the open document refers to pdfPath.
     */
    public static void saveToPDF(Dispatch document, String pdfPath)
    {
        Dispatch.call(document, "SaveAs", new Object[] { pdfPath, new Variant(WORD_FORMAT_PDF) });
    }

    /**
     * SaveAs is given only a path, so Word picks the format. Afterwards the open document refers
     * to newPath, so a later Close that saves writes to that file.
     */
    public static void saveTo(Dispatch document, String newPath)
    {
        Dispatch.call(document, "SaveAs", new Object[] { newPath });
    }

    /**
     * Returns null when Word cannot supply the collection. setCustomProperties and
     * getDocumentProperty then do nothing.
     */
    public static Dispatch getDocumentCustomProperties(Dispatch document)
    {
        try
        {
            return Dispatch.get(document, "CustomDocumentProperties").toDispatch();
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * When save is true, pending changes are written to the document's current file before it
     * closes.
     */
    public static void close(Dispatch document, boolean save)
    {
        Dispatch.call(document, "Close", new Object[] { new Variant(save) });
    }

    /**
     * open方法，打开文件
     */
    public static Dispatch open(String path)
    {
        // Needs startWord. If Open throws, null is returned and SELECTION keeps its previous
        // value.
        try
        {
            Dispatch doc = Dispatch.call(DOCUMENTS, "Open", new Object[] { path }).toDispatch();
            SELECTION = Dispatch.get(WORDAPP, "Selection").toDispatch();
            return doc;
        } catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Replaces characters that Windows forbids in file names. Angle brackets become square
     * brackets and the rest become hyphens. Example: "A/B:<C>?" becomes "A-B-[C]-". null gives
     * null.
     */
    public static String reformatFileName(String fileName)
    {
        if (fileName == null)
            return null;
        return fileName.replace("\\", "-").replace("/", "-").replace(":", "-").replace("*", "-").replace("?", "-")
                .replace("\"", "-").replace("<", "[").replace(">", "]").replace("|", "-");
    }

    /**
     * Merge multi doc files
     * 
     * @param fileList
     */
    public static void mergeDocFiles(File newFile, List<File> fileList) throws Exception
    {
        // Returns silently when newFile or the list is missing or empty. The first file is opened,
        // each later file is inserted at the selection after moving it with EndKey, and the result
        // is saved as newFile. The document is always closed without saving, so the first source
        // file only changes if the SaveAs to newFile itself targets it.
        if (newFile == null || fileList == null || fileList.size() == 0)
            return;
        int size = fileList.size();
        Dispatch doc = open(fileList.get(0).getAbsolutePath());
        if (doc == null)
        {
            throw new Exception("Open file failed: " + fileList.get(0).getAbsolutePath());
        }
        try
        {
            Dispatch.call(SELECTION, "EndKey", new Object[] { new Variant(6) });
            Dispatch.call(SELECTION, "TypeParagraph");

            for (int i = 1; i < size; i++)
            {
                Dispatch.call(SELECTION, "EndKey", new Object[] { new Variant(6) });
                Dispatch.call(SELECTION, "Delete");
                String path = fileList.get(i).getAbsolutePath();
                System.out.println("Merge: " + path);

                Dispatch.call(SELECTION, "EndKey", new Object[] { new Variant(6) });
                // InsertFile receives the path, an empty range string and three false flags, and
                // it runs through the application's current Selection.
                Dispatch.invoke(WORDAPP.getProperty("Selection").toDispatch(), "insertFile", 1,
                        new Object[] { path, "", new Variant(false), new Variant(false), new Variant(false) },
                        new int[3]);
            }

            // Any failure is printed and rethrown as a single "Merge Documents Failed" exception,
            // and the finally block still closes the document.
            saveTo(doc, newFile.getAbsolutePath());
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception("Merge Documents Failed: " + e.getMessage());
        } finally
        {
            close(doc, false);
        }
    }

    /**
     * Same merge without a password, so no protection is applied.
     */
    public static void mergeDocFiles2(File newFile, List<File> fileList, TCSession session, String status)
            throws Exception
    {
        mergeDocFiles2(newFile, fileList, session, status, null);
    }

    /**
     * For each later file, the child's Content is copied to the clipboard, the first file is
     * reopened, a break is added at its end and the clipboard is pasted there. The first file is
     * then saved and closed. So fileList[0] is overwritten on disk with the growing result before
     * it is saved as newFile. A non-empty password then protects newFile.
     */
    public static void mergeDocFiles2(File newFile, List<File> fileList, TCSession session, String status,
            String password) throws Exception
    {
        if (newFile == null || fileList == null || fileList.size() == 0)
            return;
        int size = fileList.size();
        File f = fileList.get(0);
        Dispatch mergeDoc = null;
        Dispatch childDoc = null;
        try
        {
            for (int i = 1; i < size; i++)
            {
                if (session != null)
                    session.setStatus(status + " ( " + (i + 1) + " / " + size + " )");
                String path = fileList.get(i).getAbsolutePath();
                System.out.println("Merge: " + path);

                childDoc = open(path);
                Dispatch wordContent = Dispatch.get(childDoc, "Content").toDispatch();
                Dispatch.call(wordContent, "Copy");

                // Opened after the child so that SELECTION is refreshed onto the merge document,
                // and the paste lands there rather than in the child.
                mergeDoc = open(f.getAbsolutePath());
                Dispatch.call(SELECTION, "EndKey", new Object[] { new Variant(6) });
                nextPage();
                Dispatch.call(SELECTION, "EndKey", new Object[] { new Variant(6) });
                Dispatch textRange = Dispatch.get(SELECTION, "Range").toDispatch();
                Dispatch.call(textRange, "Paste");

                if (find(SELECTION, " "))
                {
                    Dispatch.call(SELECTION, "Copy");
                }

                // Saves into fileList[0] itself, so the next pass reopens the file with every
                // earlier child already appended. Each handle is set to null after closing so the
                // finally block does not close it twice.
                close(mergeDoc, true);
                mergeDoc = null;
                close(childDoc, false);
                childDoc = null;
            }

            // Reopened only to SaveAs newFile. The close after it saves nothing further.
            mergeDoc = open(fileList.get(0).getAbsolutePath());
            if (mergeDoc == null)
            {
                throw new Exception("Open file failed: " + fileList.get(0).getAbsolutePath());
            }

            saveTo(mergeDoc, newFile.getAbsolutePath());
            close(mergeDoc, false);
            mergeDoc = null;

            if (!KUtil.isEmpty(password))
            {
                System.out.println("Add Password");
                Dispatch newDoc = open(newFile.getAbsolutePath());
                if (newDoc == null)
                {
                    throw new Exception("Open file failed: " + fileList.get(0).getAbsolutePath());
                }
                // Protect receives type 1, true and the password. The Save and the closing save
                // keep the protection in newFile.
                Dispatch.call(newDoc, "Protect", new Object[] { new Variant(1), new Variant(true), password });
                Dispatch.call(newDoc, "Save");
                close(newDoc, true);
                newDoc = null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception("Merge Documents Failed: " + e.getMessage());
        } finally
        {
            // After a failure, whichever documents are still open are closed without saving.
            if (mergeDoc != null)
                close(mergeDoc, false);
            if (childDoc != null)
                close(childDoc, false);
        }
    }

    /**
     * Fetches the dataset's file through KUtil, opens it and reads the page count through
     * SELECTION. The file is closed unsaved and deleted. A null dataset gives 0, and a negative
     * count is clamped to 0. A non-numeric result makes parseInt throw before the close, leaving
     * the document open and the file undeleted.
     */
    public static int getPageCnt(TCComponentDataset wordDataset) throws Exception
    {
        if (wordDataset == null)
            return 0;
        File file = KUtil.getDatasetFile(wordDataset);
        Dispatch word = open(file.getAbsolutePath());

        // information(4): number of pages in the document
        int pageCount = Integer.parseInt(Dispatch.call(SELECTION, "information", new Object[] { 4 }).toString());

        close(word, false);

        file.delete();
        System.out.println("#PAGECOUNT#: [" + wordDataset + "] = " + pageCount);
        return ((pageCount >= 0) ? pageCount : 0);
    }

    /**
     * Like getPageCnt, but the file is placed in dir and kept. It is recorded in files with
     * appendConfig as its value, and files must not be null. A file already in the map, compared
     * by path as java.io.File does, is logged and counts 0 pages without being opened again.
     */
    public static int getPageCntAndFile(TCComponentDataset wordDataset, Map<File, String[]> files, String[] appendConfig,
            File dir) throws Exception
    {
        if (wordDataset == null)
            return 0;
        File file = KUtil.getDatasetFile(dir, wordDataset);
        if (files.containsKey(file))
        {
            System.out.println("Duplicate File: " + wordDataset + " - " + file.getAbsolutePath());
            return 0;
        }
        Dispatch word = open(file.getAbsolutePath());

        int pageCount = Integer.parseInt(Dispatch.call(SELECTION, "information", new Object[] { 4 }).toString());

        close(word, false);
        files.put(file, appendConfig);

        System.out.println("#PAGECOUNT#: [" + wordDataset + "] = " + pageCount);
        return ((pageCount >= 0) ? pageCount : 0);
    }
    
    /**
     * Returns the first number for the next file. Example: pageNum 5 on a 3-page file stamps 5, 6,
     * 7 and returns 8. The file is saved in place by close(word, true).
     */
    public static int setAppendWordPageNumAndCount(File file, int pageNum, int totalActualPageCnt, int[] tablePos) throws Exception
    {
        Dispatch word = open(file.getAbsolutePath());
        System.out.println("Set Page Num And Count: " + file.getAbsolutePath() + " | " + pageNum + " | " + Arrays.toString(tablePos));
        int pageCount = Integer.parseInt(Dispatch.call(SELECTION, "information", new Object[] { 4 }).toString());
        if (tablePos != null && tablePos.length == 4)
        {
            // tablePos holds row and column for the page number, then row and column for the
            // total. Example: {1,2,1,4}, pageNum 5, total 20, 2 pages: table 1 gets cell (1,2) =
            // "5" and cell (1,4) = "20", and table 2 gets cell (1,2) = "6".
            for (int i = 0; i < pageCount; i++)
            {
                List<TableText> tableData = new ArrayList<>();
                tableData.add(new TableText(tablePos[0], tablePos[1], String.valueOf(pageNum + i)));
                tableData.add(new TableText(tablePos[2], tablePos[3], String.valueOf(totalActualPageCnt)));

                setTableData(word, tableData, i + 1);
            }
        }
        else
        {
            String pageNumFormat = REG.getString("word.PAGENUM");
            String pageCountFormat = REG.getString("word.PAGECOUNT");
            // The placeholder is the registry format filled with "", and the replacement is the
            // same format filled with the total. For example, a format such as "[%s]" would turn
            // "[]" into "[20]".
            replaceAll(SELECTION, String.format(pageCountFormat, ""), String.format(pageCountFormat, String.valueOf(totalActualPageCnt)));

            moveStart(SELECTION);
            String oldText = String.format(pageNumFormat, "");
            // Occurrences are numbered in document order from pageNum. MoveRight moves the
            // selection past the replaced text so the next find continues after it.
            for (int i = 0; find(SELECTION, oldText); i++)
            {
                replace(SELECTION, String.format(pageNumFormat, String.valueOf(pageNum+i)));
                Dispatch.call(SELECTION, "MoveRight");
            }
        }
        close(word, true);

        
        return pageNum + pageCount;
    }
    
    public static void moveStart(Dispatch selection)
    {
        // Sends HomeKey with unit 6 to the selection. replaceAll and setAppendWordPageNumAndCount
        // call it before searching.
        Dispatch.call(selection, "HomeKey", new Object[] { new Variant(6) });
    }

    public static void replace(Dispatch selection, String newText)
    {
        Dispatch.put(selection, "Text", newText);
    }

    public static void replaceAll(Dispatch selection, String oldText, Object replaceObj)
    {
        moveStart(selection);

        // replaceObj is cast to String, so any other type throws ClassCastException.
        String newText = (String) replaceObj;
        while (find(selection, oldText))
        {
            replace(selection, newText);
            Dispatch.call(selection, "MoveRight");
        }
    }

    /**
     * Sets up Word's Find on the selection: forward, case-sensitive, whole words only and with the
     * format flag set. When Execute succeeds it selects the match, which replace then overwrites.
     */
    public static boolean find(Dispatch selection, String toFindText)
    {
        Dispatch find = Dispatch.call(selection, "Find").toDispatch();
        Dispatch.put(find, "Text", toFindText);
        Dispatch.put(find, "Forward", "True");
        Dispatch.put(find, "format", "True");
        Dispatch.put(find, "MatchCase", "True");
        Dispatch.put(find, "MatchWholeWord", "True");
        return Dispatch.call(find, "Execute").getBoolean();
    }
}
