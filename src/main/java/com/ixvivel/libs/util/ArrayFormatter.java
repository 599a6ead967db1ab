package com.ixvivel.libs.util;

import android.util.Pair;

/**
 * @hide 数组格式化，适用于一维数组和二维数组
 */
final class ArrayFormatter {

	/**
	 * Counts the leading '[' characters of toString(). An array's default text starts with its
	 * type signature, so int[][] gives "[[I@..." and a depth of 2. Any other object whose text
	 * starts with '[' also counts; a List printing "[a, b]" gives 1.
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
	 * Returns ((rowCount, columnCount), text). columnCount is the length of the first row only,
	 * while jagged rows are still printed at their own lengths. An empty outer array gives ((0,
	 * 0), ""). Anything that is not a primitive 2D array is cast to Object[][].
	 */
	static Pair<Pair<Integer, Integer>, String> formatArray(Object array) {

		StringBuilder sb = new StringBuilder();
		int rowCount = 0;
		int columnCount = 0;

		if (array instanceof int[][]) {
			int[][] array2 = (int[][]) array;
			rowCount = array2.length;
			columnCount = rowCount == 0 ? 0 : array2[0].length;

			// Each row ends with "\n", so {{1,2},{3}} gives "[1,\t2]\n[3]\n".
			for (int[] row : array2) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof byte[][]) {
			byte[][] array2 = (byte[][]) array;
			rowCount = array2.length;
			columnCount = rowCount == 0 ? 0 : array2[0].length;

			for (byte[] row : array2) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof short[][]) {
			short[][] array2 = (short[][]) array;
			rowCount = array2.length;
			columnCount = rowCount == 0 ? 0 : array2[0].length;

			for (short[] row : array2) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof long[][]) {
			long[][] array2 = (long[][]) array;
			rowCount = array2.length;
			columnCount = rowCount == 0 ? 0 : array2[0].length;

			for (long[] row : array2) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof float[][]) {
			float[][] array2 = (float[][]) array;
			rowCount = array2.length;
			columnCount = rowCount == 0 ? 0 : array2[0].length;

			for (float[] row : array2) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof double[][]) {
			double[][] array2 = (double[][]) array;
			rowCount = array2.length;
			columnCount = rowCount == 0 ? 0 : array2[0].length;

			for (double[] row : array2) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof boolean[][]) {
			boolean[][] array2 = (boolean[][]) array;
			rowCount = array2.length;
			columnCount = rowCount == 0 ? 0 : array2[0].length;

			for (boolean[] row : array2) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else if (array instanceof char[][]) {
			char[][] array2 = (char[][]) array;
			rowCount = array2.length;
			columnCount = rowCount == 0 ? 0 : array2[0].length;

			for (char[] row : array2) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		} else {
			Object[][] array2 = (Object[][]) array;
			rowCount = array2.length;
			columnCount = rowCount == 0 ? 0 : array2[0].length;

			for (Object[] row : array2) {
				Pair<Integer, String> p = formatRow(row);
				sb.append(p.second + "\n");
			}
		}

		return Pair.create(Pair.create(rowCount, columnCount), sb.toString());
	}

	/**
	 * Returns an untyped Pair of (element count, text). Elements are joined by ",\t", so {1, 2}
	 * gives "[1,\t2]" and an empty array gives "[]".
	 */
	static Pair formatRow(Object array) {
		StringBuilder sb = new StringBuilder();

		int columnCount = 0;
		sb.append("[");

		if (array instanceof int[]) {
			int[] array2 = (int[]) array;
			columnCount = array2.length;

			for (int i : array2) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof byte[]) {
			byte[] array2 = (byte[]) array;
			columnCount = array2.length;

			for (byte i : array2) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof short[]) {
			short[] array2 = (short[]) array;
			columnCount = array2.length;

			for (short i : array2) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof long[]) {
			long[] array2 = (long[]) array;
			columnCount = array2.length;

			for (long i : array2) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof float[]) {
			float[] array2 = (float[]) array;
			columnCount = array2.length;

			for (float i : array2) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof double[]) {
			double[] array2 = (double[]) array;
			columnCount = array2.length;

			for (double i : array2) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof boolean[]) {
			boolean[] array2 = (boolean[]) array;
			columnCount = array2.length;

			for (boolean i : array2) {
				sb.append(i + ",\t");
			}
		} else if (array instanceof char[]) {
			char[] array2 = (char[]) array;
			columnCount = array2.length;

			for (char i : array2) {
				sb.append(i + ",\t");
			}
		} else {
			// Reference arrays of any element type land here.
			Object[] array2 = (Object[]) array;
			columnCount = array2.length;

			for (Object i : array2) {
				sb.append(ObjectUtil.objectToString(i) + ",\t");
			}
		}

		// 用"]"替换末尾的",\t"；空数组时没有可替换的分隔符
		if (sb.length() > 1) {
			sb.replace(sb.length() - 2, sb.length(), "]");
		} else {
			sb.append("]");
		}

		return Pair.create(columnCount, sb.toString());
	}
}
