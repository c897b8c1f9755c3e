/*
 * Rewrites SQL just before Hibernate prepares it, so that log tables are split by month. Inserts
 * and updates on bp_wf_log, bp_wf_srv_log and bp_data_op_log, and also selects on bp_process_log,
 * are pointed at a table suffixed with DateUtil's current month tail. Statements naming a sequence
 * pass unchanged, and where the _customize_date_tag marker is present it is removed instead of a
 * tail being added.
 */
package com.ai.bmg.bmgwebboot.interceptor;

import com.ai.bmg.bmgwebboot.utils.DateUtil;

import java.text.SimpleDateFormat;

import org.hibernate.EmptyInterceptor;

public class JPASplitTabInterceptor extends EmptyInterceptor {

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");

	@Override
	public String onPrepareStatement(String sql) {
		String tail = null;
		// The table name must appear after position 0, which holds for any statement beginning
		// with a keyword; this match and the lowercase startsWith checks are case-sensitive.
		if (sql.indexOf("bp_wf_log") > 0) {
			if (sql.indexOf("bp_wf_log$seq") > 0) { //不对序列的处理
				return sql;
			}
			if (sql.startsWith("insert") || sql.startsWith("update")) {
				tail = DateUtil.getTodayMonthTail();
				// A tagged write only loses its marker, e.g. bp_wf_log_X_customize_date_tag
				// becomes bp_wf_log_X, with no month tail appended.
				if (sql.indexOf("_customize_date_tag") > 0) { //需要去除
					return sql.replace("_customize_date_tag", "");
				}
				return sql.replace("bp_wf_log", "bp_wf_log_" + tail);
			} else if (sql.startsWith("select")) {
				if (sql.indexOf("_customize_date_tag") > 0) {
					return sql.replace("_customize_date_tag", "");
				}
			}
		} else if (sql.indexOf("bp_wf_srv_log") > 0) {
			if (sql.indexOf("bp_wf_srv_log$seq") > 0) {
				return sql;
			}
			if (sql.startsWith("insert") || sql.startsWith("update")) {
				tail = DateUtil.getTodayMonthTail();
				return sql.replace("bp_wf_srv_log", "bp_wf_srv_log_" + tail);
			} else if (sql.startsWith("select")) {
				if (sql.indexOf("_customize_date_tag") > 0) {
					return sql.replace("_customize_date_tag", "");
				}
			}
		} else if (sql.indexOf("bp_process_log") > 0) {
			if (sql.indexOf("bp_process_log$seq") > 0) {
				return sql;
			}
			if (sql.startsWith("insert") || sql.startsWith("update") || sql.startsWith("select")) {
				if (sql.indexOf("_customize_date_tag") > 0) {
					return sql.replace("_customize_date_tag", "");
				}
				tail = DateUtil.getTodayMonthTail();
				// SQL already holding the month tail was rewritten earlier; replacing again would
				// double the suffix.
				if (sql.indexOf(tail) > 0) { //表已经替换了
					return sql;
				}
				return sql.replace("bp_process_log", "bp_process_log_" + tail);
			}
		} else if (sql.indexOf("bp_data_op_log") > 0) {
			if (sql.indexOf("bp_data_op_log$seq") > 0) {
				return sql;
			}
			if (sql.startsWith("insert") || sql.startsWith("update")) {
				tail = DateUtil.getTodayMonthTail();
				return sql.replace("bp_data_op_log", "bp_data_op_log_" + tail);
			}
		}
		return sql;
	}

}
