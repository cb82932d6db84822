package com.bumptech.glide;

import com.ixdalix.kaoyan.bean.CetPaperSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The papers of one exam type that a non-member may open.
 */
public final class FreePapers {

    /** The papers of examType whose list access is free or trial (not vip), in list order. */
    public static List<CetPaperSummary> of(String examType, List<CetPaperSummary> papers) {
        List<CetPaperSummary> free = new ArrayList<>();
        for (CetPaperSummary paper : papers) {
            if (examType.equals(paper.getExamType()) && !"vip".equals(paper.getListAccess())) {
                free.add(paper);
            }
        }
        return free;
    }
}
