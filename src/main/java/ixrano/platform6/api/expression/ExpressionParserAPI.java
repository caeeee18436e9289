package ixrano.platform6.api.expression;

public interface ExpressionParserAPI {
}
