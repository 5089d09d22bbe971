/*
 * Helpers for sheet cell data: one decides whether a cell differs from a blank default cell, and
 * the other rewrites line breaks into a marker token.
 */
package com.telririx.xlsxlib.web.utils;

import com.longtu.base.util.StringUtils;
import com.telririx.xlsxlib.web.data.CellData;
import com.telririx.xlsxlib.web.data.ctData;
import com.telririx.xlsxlib.web.data.vData;

/**
 * 单元格 工具类
 */
public class SheetCellUtils {

    /**
     * 单元格值判断是否存在值或修改值
     * @param cellData
     * @return false:没有修改值或值
     */
    public static boolean isChangeOrNotEmpty(CellData cellData){
        // A null cell or a null v gives false. Otherwise the result is true as soon as any checked
        // field leaves its default: ht 1, vt 0, font colour empty or #41464B in any case, m, v and
        // bg empty, and numeric flags at most 0.
        if (cellData!=null){
            vData v=cellData.getV();
            if (v==null){
                return false;
            }
            if (v.getHt()==1&&v.getVt()==0&&(StringUtils.isEmpty(v.getFc())|| v.getFc().toUpperCase().equals("#41464B"))&&
                    StringUtils.isEmpty(v.getM())&&StringUtils.isEmpty(v.getV())&&StringUtils.isEmpty(v.getBg())&&v.getBl()<=0&&v.getIt()<=0&&v.getUn()<=0
                    &&v.getCl()<=0&&v.getFs()<=0&&v.getTb()<=0&&v.getRt()<=0){
                // When every default matches, the cell still counts if ct has a t other than S
                // (case-insensitive), an fa other than @, or a non-null s.
                ctData ct=v.getCt();
                if (ct!=null&&((StringUtils.isNotEmpty(ct.getT())&&!ct.getT().toUpperCase().equals("S"))
                        ||(StringUtils.isNotEmpty(ct.getFa()) &&!ct.getFa().equals("@"))||ct.getS()!=null))
                {
                    return true;
                }else{
                    return false;
                }
            }else {
                return true;
            }
        }else{
            return false;
        }
    }

    /**
     * The CRLF alternative is tried first, so a pair becomes one token: "a\r\nb" gives
     * "a&enter;b". A null input throws.
     */
    public static String changeStr(String input){
        return input.replaceAll("\r\n|\r|\n","&enter;");
    }
}
