package oracle.dbtools.raptor.templates;

// SKELETON
public final class CodeTemplateUtil
{
}
