package welmefen.constants;

/**
 * The result of OperatorDictionary.formLookUp: either the single form of an operator
 * (1 plain, 2 prefix, 3 postfix) with its property, or only the number of forms.
 */
public class OperatorFormInfo {

    public int form;

    public OperatorProperty op;

    public int nforms;

    public OperatorFormInfo(int form, OperatorProperty op) {
        this.form = form;
        this.op = op;
        this.nforms = 1;
    }

    /**
     * With only a count, form stays 0 and op stays null.
     */
    public OperatorFormInfo(int nforms) {
        this.nforms = nforms;
    }
}
