/*
 * Parses a comma-separated rule string into Rule entries that hold one or two integers, and counts
 * how many are single values and how many are pairs. Entries whose first value is missing or not
 * numeric are dropped.
 */
package com.syneno.ads;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则列表类
 * <p>
 * 用于解析规则字符串，支持单个规则和规则对格式
 */
public class AdRuleList {

    /**
     * 存储所有规则的列表
     */
    ArrayList<Rule> rules = new ArrayList<>();

    /**
     * Number of kept entries with only a first value.
     */
    int singleCount = 0;

    /**
     * Number of kept entries with both values.
     */
    int pairCount = 0;

    public static AdRuleList parse(String rule) {
        AdRuleList list = new AdRuleList();
        // 检查规则字符串是否为空
        if (TextUtils.isEmpty(rule))
            return list;

        // 规则用逗号分隔，每条为单个值 "5" 或值对 "2:1"，例如 "5,2:1,3"
        String pattern = "\\s*,\\s*";
        // Example: " 5, 2:1 ,x " is trimmed and split into "5", "2:1" and "x".
        String[] split = rule.trim().split(pattern);
        int len = split.length;
        for (int i = 0; i < len; i++) {
            String item = split[i];
            pattern = "\\s*:\\s*";
            String[] vals = item.split(pattern);
            Rule r = new Rule();
            if (vals.length > 0) {
                // Text that is not numeric becomes -1. A literal "-1" also reads as absent.
                r.first = parseIntOrDefault(vals[0], -1);
                if (vals.length > 1) {
                    r.second = parseIntOrDefault(vals[1], -1);
                }
            }
            // "x:3" has first -1 and is dropped. "2:y" keeps first 2 with second -1, so it counts
            // as a single.
            if (r.hasFirst()) {
                if (r.isSingle()) {
                    list.singleCount++;
                } else if (r.isPair()) {
                    list.pairCount++;
                }
                list.rules.add(r);
            }
        }
        return list;
    }

    private static int parseIntOrDefault(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Uses -1 as the marker for an absent value.
     */
    public static class Rule {
        int first = -1;
        int second = -1;

        public int getFirst() {
            return first;
        }

        public int getSecond() {
            return second;
        }

        public boolean hasFirst() {
            return first != -1;
        }

        public boolean isSingle() {
            return first != -1 && second == -1;
        }

        public boolean isPair() {
            return first != -1 && second != -1;
        }
    }

    // Getter for rules
    public final List<Rule> getRules() {
        // Returns the internal list itself, so changes made by the caller affect this object.
        return rules;
    }
}
