package oracle.dbtools.raptor.templates;

// SKELETON
public abstract class TemplateVariableHandler
{
}
