/*
 * Gathers shared constants: border widths and side names, picture and sheet type codes, file
 * extensions, colors, picture limits and storage directories. The directory paths are built from
 * BaseApplication.AppPath when Config is first loaded, so AppPath must hold its final value by
 * then; later changes to it are not picked up.
 */
package com.telririx.doclib.config;

import com.telririx.doclib.activity.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class Config {

    /**
     * Codes from different groups reuse values; THIN, FONTCOLOR, SELECTPHOTO and IMPORTSHEET are
     * all 1, so compare a code only with constants of its own group.
     */
    public static final int THIN = 1;
    public static final int THICK = 13;
    public static final int DASHDOT = 4;
    public static final int BORDERCOLOR = 2;
    public static final String BORDERALL = "border-all";
    public static final String BORDERLEFT = "border-left";
    public static final String BORDERRIGHT = "border-right";
    public static final String BORDERTOP = "border-top";
    public static final String BORDERBOTTOM = "border-bottom";
    public static final String BORDERINSIDE = "border-inside";
    public static final String BORDEROUTLINE = "border-outside";
    public static final String BORDERNONE = "border-none";
    public static final int FONTCOLOR = 1;
    public static final int SELECTPHOTO = 1;
    public static final int CAMERAPHOTO = 2;
    public static final int CREATESHEET = 0;
    public static final int IMPORTSHEET = 1;
    /**
     * Each local type code is followed by its cloud variant one higher, for example XLSX 1 and 2,
     * DOCX 3 and 4, PPTX 5 and 6, PDF 7 and 8.
     */
    public static final int NOTYPE = 0;
    public static final int XLSXTYPE = 1;
    public static final int XLSXCLOUDTYPE = 2;
    public static final int DOCXTYPE = 3;
    public static final int DOCXCLOUDTYPE = 4;
    public static final int PPTXTYPE = 5;
    public static final int PPTXCLOUDTYPE = 6;
    public static final int PDFTYPE = 7;
    public static final int PDFCLOUDTYPE = 8;
    public static final int PICTURETYPE = 9;
    /**
     * Category ids are a separate numbering that runs the other way, PPTX 1, DOCX 2, XLSX 3, so
     * they must not be mixed with the type codes above.
     */
    public static final int XLSXCATEGORYID = 3;
    public static final int DOCXCATEGORYID = 2;
    public static final int PPTXCATEGORYID = 1;
    /**
     * Red, green and blue components in the 0 to 255 range, paired with a float alpha of 0.15.
     */
    public static final int SHEETR = 31;
    public static final int SHEETG = 187;
    public static final int SHEETB = 125;
    public static final float SHEETA = 0.15f;
    public static final String SHEET = "Sheet";
    public static final String DOCX = ".docx";
    public static final String XLSX = ".xlsx";
    public static final String PPTX = ".pptx";
    public static final String PNG = ".png";
    public static final String PDF = ".pdf";
    public static final String DOCXNAME = "Word|模板";
    public static final String XLSXNAME = "Excel|模板";
    public static final String PPTXNAME = "PPT|模板";
    /**
     * Every path ends with a slash, so a file name can be appended directly.
     */
    public static final String picCompressPath = BaseApplication.AppPath + "/assets/doc/pic/compress/";
    public static final String picBase64Path = BaseApplication.AppPath + "/assets/doc/pic/base64/";
    public static final String jsPath = BaseApplication.AppPath + "/assets/doc/js/";
    public static final String docTempPath = BaseApplication.AppPath + "/assets/doc/temp/";
    public static final String UNCOLOR = "#41464b";
    public static final String borderColor = "#41464b";
    public static final String cellBackgroundColor = "#fcf1b4";
    public static final int PICMAXNUM = 50;
    public static final int PICSIZE = 30;
    /**
     * 1024 * 1024 * 30 evaluates to 31,457,280, which is well within the int range; PICSIZE keeps
     * the same 30 as a plain number.
     */
    public static final int PICMAXSIZE = 1024 * 1024 * 30;
    /**
     * This is the only non-final member; it is one shared list that starts empty and is changed in
     * place.
     */
    public static List<String> formats = new ArrayList<String>();
    public static final String customerPath = BaseApplication.AppPath + "/assets/cache/customer/";
    public static final int ABOVEORLEFT = 0;
    public static final int BELOWORRIGHT = 1;
}
