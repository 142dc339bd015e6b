/*
 * Index whose rows must pass the inherited row-state test and also, when a filter is set, the
 * filter's evaluate call.
 */
package com.mitanex.dataabstract.data;

class DataIndexFilterAware extends DataIndex {
    protected DataTableView.Filter fFilter;

    public DataIndexFilterAware(DataTableView.Filter aFilter) {
        super();
        this.fFilter = aFilter;
    }

    public DataIndexFilterAware(DataTableView.Filter aFilter, DataViewRowState aState) {
        super(aState);
        this.fFilter = aFilter;
    }

    @Override
    protected boolean needIncludeRow(DataRow aRow) {
        boolean Result = super.needIncludeRow(aRow);
        // The filter runs only on rows that row state has already accepted; a null filter keeps
        // them all.
        if (Result)
            if (fFilter == null)
                Result = true;
            else
                Result = fFilter.evaluate(aRow);

        return Result;
    }
}
