package qsbk.app.im.conversation

fun newContactFragment(): ContactFragment = ContactFragment()
