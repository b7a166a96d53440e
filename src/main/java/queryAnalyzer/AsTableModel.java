/*
 * Table model holding one window of a scrollable ResultSet, records start..end-1, loaded into
 * dataRecord when it is built. Each column is read according to its type name. Binary and oid
 * values become strings, large character and binary types become BlobCellObject cells with size,
 * null flag and stream, and everything else comes from getObject. The row count is the number of
 * rows loaded into dataRecord.
 */
package queryAnalyzer;

import zenvedex.GuiUt;

import dbmaker.sql.JdbcOdbcBlob;
import dbmaker.sql.JdbcOdbcClob;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import tableCell.BlobCellObject;

public class AsTableModel extends AbstractTableModel {
	ArrayList columnNames;
	ArrayList colTypeNames;
	Connection conn = null;
	public Vector dataRecord = null;
	Object rowData[];
	String queryString = null;
	public ResultSet resultSet = null;
	public int start;
	public int end;
	public boolean isEditable = false;

	public AsTableModel(ResultSet resultSet, ArrayList columnSet, ArrayList colTypeSet, String queryString, int start, int end) {

		this.resultSet = resultSet;
		this.start = start;
		this.end = end;

		this.columnNames = columnSet;
		this.colTypeNames = colTypeSet;

		this.intervalQuery(queryString, start, end);
	}

	public void addAll(Vector v) {
		dataRecord.addAll(v);
	}

	public void addValue(Object newData[]) {
		dataRecord.addElement(newData);
	}

	public int getColumnCount() {
		return (columnNames.size());
	}

	public String getColumnName(int i) {
		return (columnNames.get(i).toString());
	}

	public int getRowCount() {
		// Rows missing after an exception in intervalQuery are not counted.
		return (dataRecord.size());
	}

	public Object getRowValue(int n) {
		return (dataRecord.elementAt(n));
	}

	public Object getValueAt(int row, int col) {
		Object[] data;

		data = (Object[]) dataRecord.get(row);
		return data[col];

	}

	public void intervalQuery(String q, int start, int end) {
		try {
			dataRecord = new Vector();
			InputStream in = null;
			long size;
			Clob clob = null;
			Blob blob = null;

			int col = columnNames.size();
			String dataType = null;
			for (int i = start; i < end; i++) {
				rowData = new Object[col];
				// JDBC rows are numbered from 1, so window index 0 maps to row 1; this positioning
				// needs a scrollable result set.
				resultSet.absolute(i + 1);
				for (int j = 0; j < col; j++) {
					in = null;
					dataType = colTypeNames.get(j).toString().trim();

					if (dataType.equalsIgnoreCase("binary") || dataType.equalsIgnoreCase("oid")) {
						// when the content of binary is null,set an empty string
						// to it
						String value = resultSet.getString(j + 1);
						// wasNull is checked right after the read it refers to, turning SQL null
						// into an empty string.
						rowData[j] = (this.resultSet.wasNull()) ? "" : value;

					} else if (dataType.equalsIgnoreCase("long varchar") || dataType.equalsIgnoreCase("clob") || dataType.equalsIgnoreCase("nclob")) {
						clob = resultSet.getClob(j + 1);

						// A stream is opened only when the value is not null and its length is known, meaning
						// not -1.
						if ((size = (clob == null) ? -1 : clob.length()) != -1)
							in = clob.getAsciiStream();

						rowData[j] = new BlobCellObject(columnNames.get(j).toString(), colTypeNames.get(j).toString(), size, resultSet.wasNull(), in);
						if (clob != null)
							((JdbcOdbcClob) clob).close();

					} else if (dataType.equalsIgnoreCase("long varbinary") || dataType.equalsIgnoreCase("blob") || dataType.equalsIgnoreCase("file")) {

						blob = resultSet.getBlob(j + 1);
						if ((size = (blob == null) ? -1 : blob.length()) != -1)
							in = blob.getBinaryStream();

						rowData[j] = new BlobCellObject(columnNames.get(j).toString(), colTypeNames.get(j).toString(), size, resultSet.wasNull(), in);

						if (blob != null)
							((JdbcOdbcBlob) blob).close();

					} else {
						rowData[j] = resultSet.getObject(j + 1);
					}
				}
				dataRecord.addElement(rowData);
			}
		} catch (Exception e) {
			GuiUt.showErrorDlg(QueryFrame.frame, e.getMessage(), "");
		}
	}

	public boolean isCellEditable(int row, int col) {
		if (col < 0)
			return false;

		// Blob-type columns report editable so their cell editor can open; other columns follow
		// isEditable, which defaults to false.
		if ((col >= 0) && (QueryFrame.frame.isBlobType(colTypeNames.get(col).toString())))
			return true;

		return isEditable;
	}

	public void removeAll() {
		dataRecord.removeAllElements();
	}

	public void removeRow(int x) {
		dataRecord.removeElementAt(x);
	}

	public void setValueAt(Object obj, int x, int y) {

		// Column 0 is ignored and the type is looked up at y-1. A blob value returns early unless
		// it is a non-null BlobCellObject of non-negative size.
		if (y == 0)
			return;

		String dataType = this.colTypeNames.get(y - 1).toString();
		if (QueryFrame.frame.isBlobType(dataType)) {
			if (!(obj instanceof BlobCellObject))
				return;
			BlobCellObject blobCell = (BlobCellObject) obj;
			if (blobCell.size < 0 || blobCell.isNull)
				return;
		}
	}

	public void switchOrder(int x, int y) {
		// Swaps two loaded rows in place by their indexes within the window.
		Object uprow_data = dataRecord.elementAt(x);
		Object downrow_data = dataRecord.elementAt(y);
		dataRecord.setElementAt(uprow_data, y);
		dataRecord.setElementAt(downrow_data, x);
	}


}
