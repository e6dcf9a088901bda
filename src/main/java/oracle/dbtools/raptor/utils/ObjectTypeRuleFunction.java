/*
 * Rule function that is true only when the database object behind the current IDE node has an
 * object type equal to the rule's required ObjectType parameter.
 */
package oracle.dbtools.raptor.utils;

import java.util.Map;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.extension.rules.RuleEvaluationContext;
import oracle.ide.extension.rules.RuleEvaluationException;
import oracle.ide.extension.rules.RuleFunction;
import oracle.ide.extension.rules.RuleFunctionParameter;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

public final class ObjectTypeRuleFunction
  extends RuleFunction
{
  private static final String OBJECT_TYPE_PARAM = "ObjectType";

  @Override
  public boolean evaluate(RuleEvaluationContext context, Map<String, RuleFunctionParameter> map)
    throws RuleEvaluationException
  {
    // Throws RuleEvaluationException when the rule omits the ObjectType parameter.
    RuleFunctionParameter p = getRequiredParameterOrThrow(map, OBJECT_TYPE_PARAM);

    DBObject dbObj = null;
    Node node = context.getIdeContext().getNode();
    // Viewer nodes already carry their DBObject. Any other non-null node is cast to Element and
    // wrapped, and a null node makes the rule false.
    if (node instanceof ViewerNode)
    {
      dbObj = ((ViewerNode)node).getDBObject();
    }
    else if (node != null)
    {
      dbObj = new DBObject((Element)node);
    }

    if (dbObj != null)
    {
      return ModelUtil.areEqual(dbObj.getObjectType(), p.getValue());
    }
    return false;
  }
}
