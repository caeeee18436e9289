package ixrano.platform6.api.expression.dto;

public class SysExpression {
}
