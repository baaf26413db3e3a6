package com.quavito.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

/**
 * One loan application through its life: submitted, inspected, approved, agreed, released, repaid.
 * Stage, overdue days and penalties follow from the stand-in's "today". Repayment is XXHB (先息后本):
 * interest every month, principal with the last row.
 */
final class Loan {

    enum Stage { INSPECTION, APPROVAL, REPAYMENT, SETTLED, VOID }

    static final BigDecimal FEE_RATE = new BigDecimal("0.02");
    static final BigDecimal PENALTY_RATE_PER_DAY = new BigDecimal("0.001");

    final int rid;
    final Bank.User user;
    final Bank.Product product;
    final BigDecimal amount;
    final int term;
    final String purpose, nativeAddress, hasHouse, yearlySalary;
    final String propsNameFirst, propsValueFirst, propsNameSecond, propsValueSecond;
    final LocalDateTime createdTime;
    String inspectorName, inspectorMobile;
    LocalDateTime inspectTime;
    BigDecimal approvedAmt;
    int approvedTerm;
    LocalDateTime approvedTime;
    boolean agreed, voided;
    LocalDateTime releasedTime;
    final List<Row> rows = new ArrayList<>();

    Loan(int rid, Bank.User user, Bank.Product product, BigDecimal amount, int term, JsonObject p,
         LocalDateTime now) {
        this.rid = rid;
        this.user = user;
        this.product = product;
        this.amount = amount;
        this.term = term;
        this.createdTime = now;
        purpose = Bank.str(p, "loanPurpose");
        nativeAddress = Bank.str(p, "nativeAddress");
        hasHouse = Bank.str(p, "hasHouse");
        yearlySalary = Bank.str(p, "yearlySalary");
        propsNameFirst = Bank.str(p, "propsNameFirst");
        propsValueFirst = Bank.str(p, "propsValueFirst");
        propsNameSecond = Bank.str(p, "propsNameSecond");
        propsValueSecond = Bank.str(p, "propsValueSecond");
    }

    Stage stage(LocalDate today) {
        if (voided) {
            return Stage.VOID;
        }
        if (releasedTime != null) {
            return firstUnpaid() == null ? Stage.SETTLED : Stage.REPAYMENT;
        }
        if (approvedTime != null || inspectTime != null && !inspectTime.toLocalDate().isAfter(today)) {
            return Stage.APPROVAL;
        }
        return Stage.INSPECTION;
    }

    boolean inProgress(LocalDate today) {
        Stage s = stage(today);
        return s != Stage.VOID && s != Stage.SETTLED;
    }

    String status(LocalDate today) {
        switch (stage(today)) {
            case VOID: return "已作废";
            case SETTLED: return "已结清";
            case REPAYMENT: return overdueDays(today) > 0 ? "逾期还款" : "还款中";
            case APPROVAL: return approvedTime == null ? "审核中" : agreed ? "待放款" : "待确认";
            default: return "调查中";
        }
    }

    Row firstUnpaid() {
        for (Row r : rows) {
            if (r.paidOn == null) {
                return r;
            }
        }
        return null;
    }

    int overdueDays(LocalDate today) {
        int days = 0;
        for (Row r : rows) {
            if (r.paidOn == null) {
                days = Math.max(days, r.lateDays(today));
            }
        }
        return days;
    }

    BigDecimal principal() {
        return approvedAmt != null ? approvedAmt : amount;
    }

    /** The approved term once approved, else the term applied for. */
    int months() {
        return approvedTime != null ? approvedTerm : term;
    }

    static BigDecimal interest(BigDecimal amt, BigDecimal monthlyRatePercent) {
        return amt.multiply(monthlyRatePercent).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal fee(BigDecimal amt) {
        return amt.multiply(FEE_RATE).setScale(2, RoundingMode.HALF_UP);
    }

    static List<Row> schedule(BigDecimal amt, int term, BigDecimal rate, LocalDate start, IntSupplier ids) {
        List<Row> list = new ArrayList<>();
        BigDecimal monthly = interest(amt, rate);
        for (int k = 1; k <= term; k++) {
            list.add(new Row(ids.getAsInt(), k, k == term ? monthly.add(amt) : monthly, start.plusMonths(k)));
        }
        return list;
    }

    JsonObject json(LocalDate today) {
        JsonArray repays = new JsonArray();
        for (Row r : rows) {
            repays.add(r.json(rid, today));
        }
        boolean inspected = inspectTime != null;
        return Bank.obj("rid", String.valueOf(rid), "bidId", String.valueOf(rid),
                "productName", product.name, "status", status(today),
                "createdTime", createdTime, "hasInspect", inspected && !inspectTime.toLocalDate().isAfter(today) ? "Y" : "N",
                "inspectorName", inspectorName, "inspectorMobile", inspectorMobile, "inspectTime", inspectTime,
                "inspectorPicUri", inspected ? "/inspector/" + rid + ".png" : null,
                "materials", Bank.array(product.materials),
                "loanAmt", amount, "loanTerm", String.valueOf(term), "loanPurpose", purpose,
                "hasApproved", approvedTime != null ? "Y" : "N", "approvedAmt", principal(),
                "approvedTerm", approvedTime != null ? String.valueOf(approvedTerm) : null,
                "approvedTime", approvedTime, "preRelease", agreed ? "Y" : "N", "releasedTime", releasedTime,
                "fee", fee(principal()), "monthlyPayment", interest(principal(), product.rate),
                "monthlyRate", product.rate.floatValue(), "hasHouse", hasHouse, "nativeAddress", nativeAddress,
                "yearlySalary", yearlySalary,
                "propsNameFirst", propsNameFirst, "propsValueFirst", propsValueFirst,
                "propsNameSecond", propsNameSecond, "propsValueSecond", propsValueSecond,
                "guarantors", null, "deplayDayOfRepay", overdueDays(today), "repays", repays);
    }

    /** One repayment row; unpaid after its due date it is overdue and accrues a daily penalty. */
    static final class Row {
        final int rowId, termth;
        final BigDecimal amount;
        final LocalDate due;
        LocalDate paidOn;
        BigDecimal penaltyPaid = BigDecimal.ZERO;

        Row(int rowId, int termth, BigDecimal amount, LocalDate due) {
            this.rowId = rowId;
            this.termth = termth;
            this.amount = amount;
            this.due = due;
        }

        int lateDays(LocalDate today) {
            LocalDate end = paidOn != null ? paidOn : today;
            return end.isAfter(due) ? (int) ChronoUnit.DAYS.between(due, end) : 0;
        }

        BigDecimal penalty(LocalDate today) {
            if (paidOn != null) {
                return penaltyPaid;
            }
            return amount.multiply(PENALTY_RATE_PER_DAY).multiply(BigDecimal.valueOf(lateDays(today)))
                    .setScale(2, RoundingMode.HALF_UP);
        }

        BigDecimal total(LocalDate today) {
            return amount.add(penalty(today));
        }

        String status(LocalDate today) {
            boolean late = lateDays(today) > 0;
            if (paidOn != null) {
                return late ? "YQYH" : "YH";
            }
            return late ? "YQWH" : "WH";
        }

        JsonObject json(int bidId, LocalDate today) {
            return Bank.obj("bidId", bidId, "rowId", rowId, "termth", termth, "repayAmt", amount,
                    "repayDate", due, "stauts", status(today), "penaltyAmt", penalty(today),
                    "totalRepayAmt", total(today), "deplayDayOfRepay", String.valueOf(lateDays(today)));
        }
    }
}
