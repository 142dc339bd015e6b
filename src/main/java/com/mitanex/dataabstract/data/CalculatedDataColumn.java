package com.mitanex.dataabstract.data;

import com.mitanex.dataabstract.util.TypeHelper;

/**
 * A column whose values come from an Evaluator. It is always read-only.
 */
public class CalculatedDataColumn extends DataColumn {

	private Evaluator fEvaluator;

	public CalculatedDataColumn() {

		fReadOnly = true;
	}

	public CalculatedDataColumn( String columnName, Class dataType,
		Evaluator evaluator ) {

		super(columnName, dataType);
		fReadOnly = true;
		setEvaluator(evaluator);
	}

	/**
	 * With no evaluator, a message is printed and the type's default is returned. Otherwise the
	 * result must be non-null for primitive types and must have exactly the column's class (its
	 * wrapper for a primitive type), so a subclass instance is rejected.
	 */
	Object evaluate( DataRow row ) throws EvaluationException {

		Object value;
		if( fEvaluator == null ) {
			System.err.printf(
				"Evaluator not assigned. Schema Expression for column is: \"%s\"",
				getProperties().getProperty("Expression", ""));
			value = TypeHelper
				.defaultForType(getDataType());
		} else {
			try {
				value = fEvaluator.evaluate(row);
			} catch( Exception e ) {
				throw new EvaluationException(
					"Exception has been thrown during evaluation", e, this);
			}

			if( value == null ) {
				if( getDataType().isPrimitive() )
					throw new EvaluationException(
						String.format(
							"Evaluation result for the column cannot be null"),
						this);
			} else if( value.getClass() != getDataType() && !(getDataType().isPrimitive()
				&& value.getClass() == TypeHelper.defaultForType(getDataType()).getClass()) ) {
				throw new EvaluationException(
					String.format(
						"type of evaluation result is %s but column type is %s",
						value.getClass(), getDataType()),
					this);
			}
		}

		return value;
	}

	public Evaluator getEvaluator() {

		return fEvaluator;
	}

	/**
	 * Only rejects clearing read-only. Setting it to true leaves the field as it is.
	 */
	@Override protected void intSetReadOnly( boolean readOnlyState )
		throws DataException {

		if( !readOnlyState ) {
			throw new DataException(
				"Calculated column should always be Read Only" );
		}
	}

	public void setEvaluator( Evaluator value ) {

		fEvaluator = value;
	}

	public interface Evaluator {

		Object evaluate( DataRow row );
	}
}
