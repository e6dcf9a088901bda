package oracle.dbtools.http;

import java.io.IOException;
import java.io.Reader;
import java.util.function.Predicate;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.stree.JacksonJrsTreeCodec;
import com.fasterxml.jackson.jr.stree.JrsValue;

import oracle.dbtools.raptor.cloud.auth.CloudProtocolException;

/**
 * Reads the JSON body of a response as a tree.
 *
 * @param <V> the value built from the tree
 */
public abstract class JsonObjectHandler<V> extends AbstractJsonHandler<V> {

    private static final JSON TREE_JSON = JSON.std.with(new JacksonJrsTreeCodec());

    /** Accepts JSON objects. */
    protected static final Predicate<TreeNode> IS_OBJECT = TreeNode::isObject;

    /**
     * Builds the value from the root of the tree.
     */
    protected abstract V build(TreeNode root) throws IOException;

    @Override
    protected final V build(Reader reader) throws IOException {
        TreeNode root = TREE_JSON.treeFrom(reader);
        if (root == null) {
            throw new CloudProtocolException("empty JSON document");
        }
        return build(root);
    }

    /**
     * Fails unless the node is present and passes the test.
     *
     * @param name the property name, for the message
     */
    protected void checkJsonNode(TreeNode node, String name, Predicate<TreeNode> test) throws CloudProtocolException {
        if (node == null || node.isMissingNode() || !test.test(node)) {
            throw new CloudProtocolException("Missing or invalid JSON property: " + name);
        }
    }

    /**
     * The text of a scalar property of the node.
     */
    protected String getAsString(TreeNode node, String name) throws CloudProtocolException {
        TreeNode value = node.path(name);
        if (value == null || value.isMissingNode() || !value.isValueNode() || !(value instanceof JrsValue)) {
            throw new CloudProtocolException("Missing or invalid JSON property: " + name);
        }
        return ((JrsValue) value).isNull() ? null : ((JrsValue) value).asText();
    }
}
