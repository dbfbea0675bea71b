/*
 * Stand-in for the payment app's inquiry result (InquireResultEntity). The peers only hand it
 * on unchanged through onInquireResult, so it has no members.
 */
package cn.nexgo.smartconnect.model;

public class InquireResultEntity
{
}
