/*
 * Turns primitive or object arrays into text for display. getDepth tells how many dimensions an
 * array has. formatArray handles two-dimensional arrays, passing each row to formatRow and putting
 * each row on its own line, while formatRow renders one row as bracketed values separated by a
 * comma and a tab. Both also report sizes: formatArray as a (rows, columns) pair, formatRow as its
 * element count.
 */
package com.ixvivel.libs.util;

import android.util.Pair;

/**
 * @hide 数组格式化，适用于一维数组和二维数组
 */
final class ArrayFormatter {

	/**
	 * Counts leading '[' characters of toString(), which for an array is its class name followed
	 * by '@' and a hash, so int[][] gives "[[I@..." and depth 2; counting stops at the first other
	 * character.
	 */
	static int getDepth(Object array) {
		int depth = 0;

		for (int i = 0; i < array.toString().length(); i++) {
			if (array.toString().charAt(i) == '[') {
				depth++;
			} else {
				break;
			}
		}

		return depth;
	}

	/**
	 * Returns ((rowCount, columnCount), text); columnCount comes from the first row only, so
	 * ragged rows report that row's length, and an empty outer array gives (0, 0) with empty text.
	 */
	static Pair<Pair<Integer, Integer>, String> formatArray(Object array) {

		StringBuilder sb = new StringBuilder();
		int rowCount = 0;
		int columnCount = 0;

		if (array instanceof int[][]) {
			int[][] rows = (int[][]) array;
			rowCount = rows.length;
			columnCount = rowCount == 0 ? 0 : rows[0].length;

			for (int[] row : rows) {
				Pair<Integer, String> p = formatRow(row);
				// Every row, including the last, ends with a newline.
				sb.append(p.second + "\n");
			}
		} else if (array instanceof byte[][]) {
			byte[][] rows = (byte[][]) array;
			rowCount = rows.length;
			columnCount = rowCount == 0 ? 0 : rows[0].length;

			for (byte[] row : rows) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof short[][]) {
			short[][] rows = (short[][]) array;
			rowCount = rows.length;
			columnCount = rowCount == 0 ? 0 : rows[0].length;

			for (short[] row : rows) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof long[][]) {
			long[][] rows = (long[][]) array;
			rowCount = rows.length;
			columnCount = rowCount == 0 ? 0 : rows[0].length;

			for (long[] row : rows) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof float[][]) {
			float[][] rows = (float[][]) array;
			rowCount = rows.length;
			columnCount = rowCount == 0 ? 0 : rows[0].length;

			for (float[] row : rows) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof double[][]) {
			double[][] rows = (double[][]) array;
			rowCount = rows.length;
			columnCount = rowCount == 0 ? 0 : rows[0].length;

			for (double[] row : rows) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof boolean[][]) {
			boolean[][] rows = (boolean[][]) array;
			rowCount = rows.length;
			columnCount = rowCount == 0 ? 0 : rows[0].length;

			for (boolean[] row : rows) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof char[][]) {
			char[][] rows = (char[][]) array;
			rowCount = rows.length;
			columnCount = rowCount == 0 ? 0 : rows[0].length;

			for (char[] row : rows) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else {
			// Input that is none of the eight primitive 2D types must be an Object[][], or this
			// cast throws ClassCastException.
			Object[][] rows = (Object[][]) array;
			rowCount = rows.length;
			columnCount = rowCount == 0 ? 0 : rows[0].length;

			for (Object[] row : rows) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		}

		return Pair.create(Pair.create(rowCount, columnCount), sb.toString());
	}

	/**
	 * Returns (element count, text) as a raw Pair; formatArray reads only the text.
	 */
	static Pair formatRow(Object array) {
		StringBuilder sb = new StringBuilder();

		int columnCount = 0;
		sb.append("[");

		if (array instanceof int[]) {
			int[] values = (int[]) array;
			columnCount = values.length;

			for (int i : values) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof byte[]) {
			byte[] values = (byte[]) array;
			columnCount = values.length;

			for (byte i : values) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof short[]) {
			short[] values = (short[]) array;
			columnCount = values.length;

			for (short i : values) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof long[]) {
			long[] values = (long[]) array;
			columnCount = values.length;

			for (long i : values) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof float[]) {
			float[] values = (float[]) array;
			columnCount = values.length;

			for (float i : values) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof double[]) {
			double[] values = (double[]) array;
			columnCount = values.length;

			for (double i : values) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof boolean[]) {
			boolean[] values = (boolean[]) array;
			columnCount = values.length;

			for (boolean i : values) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof char[]) {
			char[] values = (char[]) array;
			columnCount = values.length;

			for (char i : values) {
				sb.append(i + ",\t");
			}
		} else {
			// Any other one-dimensional input must be an Object[], or this cast throws
			// ClassCastException.
			Object[] values = (Object[]) array;
			columnCount = values.length;

			for (Object i : values) {
				// Object elements are rendered through ObjectUtil.objectToString rather than their
				// own toString.
				sb.append(ObjectUtil.objectToString(i) + ",\t");
			}
		}

		// 用"]"替换末尾的",\t"；空数组时没有可替换的分隔符
		if (sb.length() > 1) {
			// For int[]{1, 2} the builder holds "[1,\t2,\t"; replacing the last two characters
			// gives "[1,\t2]", while an empty array leaves "[" and becomes "[]".
			sb.replace(sb.length() - 2, sb.length(), "]");
		} else {
			sb.append("]");
		}

		return Pair.create(columnCount, sb.toString());
	}
}
