/*
 * Builds an Excel (.xls) export of sensor samples, one row per recorded interval, and gives each
 * row five level scores from 1 to 5. Callers set the device name, start time and focus threshold,
 * append rows with addData, then call getFile. getFile writes a two-row header, each row's raw
 * focus and thought samples, and eleven derived columns. The scoring helpers read only the lists
 * passed to them, except getFocusRatio (and getEnduranceScore through it), which also reads the
 * shared limitvalue. The workbook is saved under the app's external "temp" directory, and the file
 * is returned, or null when no file exists at the path afterwards.
 */
package com.fenlalix.braincar.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class RadarVerifyUtils {
    /**
     * Used in the sheet name, the header cell and the output file name; if null, the sheet and
     * file names contain the text "null".
     */
    private String deviceName;
    /**
     * Epoch milliseconds set by setStartTime and printed in the header; stays 0 if setStartTime is
     * never called.
     */
    private long time;
    /**
     * Threshold for getFocusRatio: a sample counts when it is at or above this value. It defaults
     * to 0, under which every non-negative sample counts.
     */
    private int limitvalue;

    /**
     * Rows in insertion order. Nothing in this class removes them, so repeated getFile calls
     * export every row added so far.
     */
    private List<Item> mList = new ArrayList<>();

    public void setStartTime(){
        time = System.currentTimeMillis();
    }

    public void setLimitvalue(int limitvalue) {
        this.limitvalue = limitvalue;
    }

    public void setDeviceName(String deviceName){
        this.deviceName = deviceName;
    }

    public void addData(int time, int maxFocus, List<Integer> focusList, List<Integer> thoughtsList){
        // Both lists are copied, so later changes to the caller's lists do not alter the stored
        // row.
        Item item = new Item(time, maxFocus, new ArrayList<>(focusList), new ArrayList<>(thoughtsList));
        mList.add(item);
    }

    /**
     * Row 0 holds the device and start-time header, row 1 the column titles, and each later row
     * one Item, in mList order.
     */
    public File getFile(Context context) {
        Workbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet();
        workbook.setSheetName(0,deviceName + "五角雷达图");
        Row row = sheet.createRow(0);
        Cell cell0 = row.createCell(0);
        Cell cell1 = row.createCell(1);
        Cell cell2 = row.createCell(2);
        Cell cell3 = row.createCell(3);
        cell0.setCellValue("传感器");
        cell1.setCellValue(deviceName);
        cell2.setCellValue("当下时间");
        cell3.setCellValue(DateUtils.getTime("yyyy/MM/dd HH:mm:ss", time));
        Row row1 = sheet.createRow(1);
        Cell cell1_0 = row1.createCell(0);
        Cell cell1_1 = row1.createCell(1);
        // Titles go only on the first column of each sample block: focus samples start at column
        // 1, thought samples at column 31, and derived values fill columns 61 to 71.
        Cell cell1_31 = row1.createCell(31);
        Cell cell1_61 = row1.createCell(61);
        Cell cell1_62 = row1.createCell(62);
        Cell cell1_63 = row1.createCell(63);
        Cell cell1_64 = row1.createCell(64);
        Cell cell1_65 = row1.createCell(65);
        Cell cell1_66 = row1.createCell(66);
        Cell cell1_67 = row1.createCell(67);
        Cell cell1_68 = row1.createCell(68);
        Cell cell1_69 = row1.createCell(69);
        Cell cell1_70 = row1.createCell(70);
        Cell cell1_71 = row1.createCell(71);
        cell1_0.setCellValue("计算时间");
        cell1_1.setCellValue("专注力");
        cell1_31.setCellValue("思绪值");
        cell1_61.setCellValue("記憶LEVEL");
        cell1_62.setCellValue("專心最大值");
        cell1_63.setCellValue("耐力LEVEL");
        cell1_64.setCellValue("專心時間比值");
        cell1_65.setCellValue("穩定LEVEL");
        cell1_66.setCellValue("思緒值標準差");
        cell1_67.setCellValue("反應LEVEL");
        cell1_68.setCellValue("最大差值");
        cell1_69.setCellValue("集中LEVEL");
        cell1_70.setCellValue("思緒最小值");
        cell1_71.setCellValue("平均思緒");
        // Data rows start below the two header rows.
        int index = 2;
        for (Item item:mList){
            Row row2 = sheet.createRow(index);
            Cell timeCell = row2.createCell(0);
            timeCell.setCellValue(item.getTime());
            List<Integer> focusList = item.getFocusList();
            int size = focusList.size();
            // Focus sample i lands in column i, so 30 samples fill columns 1 to 30. Thought sample
            // i lands in column 30 + i, so 30 samples fill columns 31 to 60.
            for (int i = 1; i <= size; i++) {
                row2.createCell(i).setCellValue(focusList.get(i - 1));
            }
            List<Integer> thoughtsList = item.getThoughtsList();
            int thoughtsSize = thoughtsList.size();
            for (int i = 1; i <= thoughtsSize; i++) {
                row2.createCell(i+30).setCellValue(thoughtsList.get(i - 1));
            }
            Cell memoryCell = row2.createCell(61);
            Cell maxFocusCell = row2.createCell(62);
            Cell enduranceCell = row2.createCell(63);
            Cell focusRatioCell = row2.createCell(64);
            Cell stabilizationCell = row2.createCell(65);
            Cell sCell = row2.createCell(66);
            Cell reactionScoreCell = row2.createCell(67);
            Cell reactionDifCell = row2.createCell(68);
            Cell concentrationCell = row2.createCell(69);
            Cell thoughtMinCell = row2.createCell(70);
            Cell averageThoughtsCell = row2.createCell(71);
            // These two values choose the branch below. getAverageThoughts divides by the list
            // size, so an empty thought list throws ArithmeticException here.
            int averageThoughts = getAverageThoughts(thoughtsList);
            int reactionDif = getReactionDif(focusList);
            // An average above 300 fixes every level column at 1 and the rise column at 0, while
            // the raw statistics are still computed. For example, thoughts averaging 350 give
            // memory, endurance, stability, reaction and concentration levels of 1.
            if (averageThoughts > 300) {
                memoryCell.setCellValue(1);
                maxFocusCell.setCellValue(item.getMaxFocus());
                enduranceCell.setCellValue(1);
                focusRatioCell.setCellValue(getFocusRatio(focusList));
                stabilizationCell.setCellValue(1);
                sCell.setCellValue(getS(thoughtsList));
                reactionScoreCell.setCellValue(1);
                reactionDifCell.setCellValue(0);
                concentrationCell.setCellValue(1);
                thoughtMinCell.setCellValue(getThoughtMin(thoughtsList));
                averageThoughtsCell.setCellValue(getAverageThoughts(thoughtsList));
            } else if (reactionDif != -1 || averageThoughts > 50) {
                memoryCell.setCellValue(getMemoryScore(focusList));
                maxFocusCell.setCellValue(item.getMaxFocus());
                enduranceCell.setCellValue(getEnduranceScore(focusList));
                focusRatioCell.setCellValue(getFocusRatio(focusList));
                stabilizationCell.setCellValue(getStabilizationScore(thoughtsList));
                sCell.setCellValue(getS(thoughtsList));
                reactionScoreCell.setCellValue(getReactionScore(focusList));
                // A rise of -1 means no upward crossing and is written as 0, while
                // getReactionScore still maps -1 to 1.
                if (reactionDif == -1) {
                    reactionDifCell.setCellValue(0);
                } else {
                    reactionDifCell.setCellValue(getReactionDif(focusList));
                }
                concentrationCell.setCellValue(getConcentrationScore(thoughtsList));
                thoughtMinCell.setCellValue(getThoughtMin(thoughtsList));
                averageThoughtsCell.setCellValue(getAverageThoughts(thoughtsList));
            } else {
                memoryCell.setCellValue(getMemoryScore(focusList));
                maxFocusCell.setCellValue(item.getMaxFocus());
                enduranceCell.setCellValue(getEnduranceScore(focusList));
                focusRatioCell.setCellValue(getFocusRatio(focusList));
                stabilizationCell.setCellValue(getStabilizationScore(thoughtsList));
                sCell.setCellValue(getS(thoughtsList));
                reactionScoreCell.setCellValue(3);
                reactionDifCell.setCellValue(35);
                concentrationCell.setCellValue(getConcentrationScore(thoughtsList));
                thoughtMinCell.setCellValue(getThoughtMin(thoughtsList));
                averageThoughtsCell.setCellValue(getAverageThoughts(thoughtsList));
            }

            index++;
        }
        // Write errors are logged and the file removed; the existence check below turns a failed
        // write into a null return.
        String path = context.getExternalFilesDir("temp").getAbsolutePath() + File.separator + deviceName + "("+ DateUtils.getCurrentTime("yyyy-MM-dd HH-mm-ss") + ").xls";
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            workbook.write(outputStream);
        }catch (Exception e){
            e.printStackTrace();
            new File(path).delete(); // a part-written file is no export
        }finally {
            if (outputStream!=null){
                try {
                    outputStream.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        File file = new File(path);
        if (file.exists()) {
            return file;
        }else {
            return null;
        }
    }

    private int getAverageThoughts(List<Integer> list){
        // Integer mean, truncated: [10, 21] gives 15.
        int sum = 0;
        for (int thoughts:list){
            sum += thoughts;
        }
        return sum/list.size();
    }

    private int getThoughtMin(List<Integer> list){
        // The scan starts at 1000, so an empty list, or one whose values are all 1000 or more,
        // returns 1000.
        int min = 1000;
        for (int t : list){
            if (t < min){
                min = t;
            }
        }
        return min;
    }

    /**
     * Lower minimum thought value gives a higher score: 10 or less is 5, over 50 is 1. An empty list
     * gives 1.
     */
    private int getConcentrationScore(List<Integer> list){
        // Uses the same minimum scan as getThoughtMin. For example, a minimum of 25 is above 20
        // but within 30, so it scores 3.
        int min = 1000;
        for (int t : list){
            if (t < min){
                min = t;
            }
        }
        if (min <= 10){
            return 5;
        }else if (min <= 20){
            return 4;
        }else if (min <= 30){
            return 3;
        }else if (min <= 50){
            return 2;
        }else {
            return 1;
        }
    }

    private int getReactionDif(List<Integer> list){
        // Finds the largest single step from a sample below 60 to the next sample at or above 60.
        // It returns -1 when there is no such step, including for lists of fewer than two samples.
        // For example, [40, 75, 50, 62] has steps of 35 and 12, giving 35.
        int dif = -1;
        int size = list.size();
        for (int i = 0; i < size - 1; i++){
            int x = list.get(i);
            int y = list.get(i + 1);
            if (x < 60 && y >= 60){
                int xy = y - x;
                if (xy > dif){
                    dif = xy;
                }
            }
        }
        return dif;
    }

    private int getReactionScore(List<Integer> list){
        // Scores by the size of the rise: a rise of 35 scores 3, and -1 (no crossing) falls
        // through to 1.
        int dif = getReactionDif(list);
        if (dif > 60){
            return 5;
        }else if (dif > 45){
            return 4;
        }else if (dif > 30){
            return 3;
        }else if (dif > 15){
            return 2;
        }else {
            return 1;
        }
    }

    private int getStabilizationScore(List<Integer> list){
        // A smaller spread of thought values scores higher: s = 8.16 is within 10 and scores 5. An
        // empty list gives NaN, which fails every comparison and scores 1.
        double s = getS(list);
        if (s <= 10){
            return 5;
        }else if (s <= 30){
            return 4;
        }else if (s <= 60){
            return 3;
        }else if (s <= 100){
            return 2;
        }else {
            return 1;
        }
    }

    private double getS(List<Integer> list){
        // Population standard deviation (it divides by size, not size - 1), with the mean computed
        // in float precision. For [10, 20, 30]: mean 20, squared deviations sum to 200, 200 / 3 ≈
        // 66.7, root ≈ 8.16. An empty list yields NaN.
        int size = list.size();
        int sum = 0;
        for (int a : list){
            sum += a;
        }
        double avg = sum * 1.0f / size;
        double ss = 0;
        for (int i = 0 ; i < size; i++){
            ss += (list.get(i) - avg)*(list.get(i) - avg);
        }
        return Math.sqrt(ss * 1.0f / size);
    }

    private int getEnduranceScore(List<Integer> list){
        // With limitvalue 60, [50, 70, 80, 40, 65] gives a ratio of 0.6 and scores 4. A NaN ratio
        // from an empty list fails every test and scores 1.
        float ratio = getFocusRatio(list);
        if (ratio >= 0.8f){
            return 5;
        }else if (ratio >= 0.6f){
            return 4;
        }else if (ratio >= 0.4f){
            return 3;
        }else if (ratio >= 0.2f){
            return 2;
        }else {
            return 1;
        }
    }

    private float getFocusRatio(List<Integer> list){
        // Fraction of samples at or above limitvalue, from 0 to 1; an empty list divides 0 by 0
        // and returns NaN.
        int size = list.size();
        int count = 0;
        for (int a : list){
            if (a >= limitvalue){
                count++;
            }
        }
        return count * 1.0f / size;
    }

    private int getMemoryScore(List<Integer> list) {
        // Scores the peak of the focus list itself, not the row's maxFocus. The scan starts at 0,
        // so an empty or all-non-positive list scores 1. For example, a peak of 110 is over 100
        // and scores 4.
        int max = 0;
        for (int a : list){
            if (a > max){
                max = a;
            }
        }
        if (max > 120){
            return 5;
        }else if (max > 100){
            return 4;
        }else if (max > 80){
            return 3;
        }else if (max > 60){
            return 2;
        }else {
            return 1;
        }
    }

    /**
     * One exported row: time goes to column 0 as given, maxFocus to column 62, and the two lists
     * are the copies made in addData.
     */
    static class Item{
        int time;
        int maxFocus;//专注最大值
        List<Integer> focusList;//专注
        List<Integer> thoughtsList;//思绪

        public Item(int time, int maxFocus, List<Integer> focusList, List<Integer> thoughtsList) {
            this.time = time;
            this.maxFocus = maxFocus;
            this.focusList = focusList;
            this.thoughtsList = thoughtsList;
        }

        public int getTime() {
            return time;
        }

        public List<Integer> getFocusList() {
            return focusList;
        }

        public List<Integer> getThoughtsList() {
            return thoughtsList;
        }

        public int getMaxFocus() {
            return maxFocus;
        }
    }
}
