// Stand-in for the IDE host API (not rebuilt here): a controller whose work runs off the event thread.
package oracle.ide.controller;

public abstract class AsynchronousController implements Controller
{
}
